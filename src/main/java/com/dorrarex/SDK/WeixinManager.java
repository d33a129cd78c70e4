/*
 * Shares web pages through the SDK classes under com.tencent.mm.sdk.openapi, which it reaches only
 * by reflection. setWeixinApi must first store an API object of the exact implementation class,
 * and setEnabled(true) must be called. sendWebpage then builds a webpage object, a media message
 * and a send request, and invokes sendReq on the API. isAvailable checks that the API is still
 * referenced and that package com.tencent.mm is installed.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WeixinManager {
	/**
	 * Held weakly, so this field does not keep the API alive; once it is collected, sendWebpage
	 * returns without sending and isAvailable reports false.
	 */
	private WeakReference<Object> weixinApi;
	private boolean enabled;

	/**
	 * Scales to exactly 99 by 99 without keeping the aspect ratio: a 400 by 200 image gets scale
	 * factors 0.2475 and 0.495.
	 */
	private Bitmap thumbnail(Bitmap bitmap) {
		final int thumbWidth = 99;
		final int thumbHeight = 99;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		float sx = ((float) thumbWidth) / (float) width;
		float sy = ((float) thumbHeight) / (float) height;
		
		Matrix mtx = new Matrix();
		mtx.postScale(sx, sy);
		
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mtx, true);
		return newBitmap;
	}
	
	private String appendTimestamp(String prefix) {
		if (prefix == null) return String.valueOf(System.currentTimeMillis());
		return prefix + System.currentTimeMillis();
	}
	
	private boolean isWeixinInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		boolean installed = false;
		if (packages != null) {
			final int size = packages.size(); 
			for (int i = 0; i < size; i++) {
				final PackageInfo packageInfo = packages.get(i);
				String pkgName = packageInfo.packageName;
				if (pkgName.equals("com.tencent.mm")) {
					installed = true;
					break;
				}
			}
		}
		return installed;
	}
	
	public void setWeixinApi(Object api) {
		try {
			Class<?> apiClass = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
			// Requires an exact class match, so a subclass or any other type is logged and
			// ignored, leaving any earlier API in place. If the class cannot be loaded, the
			// exception is printed and nothing is stored.
			if (!api.getClass().equals(apiClass)) {
				Logger.error("WeixinManager", ErrorCode.WEIXIN_ERROR_CODE_INVAILD.toString() + api.getClass());
				return;
			}
			this.weixinApi = new WeakReference<Object>(api);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送微信消息
	 * 
	 * webpageUrl, title, description, thumbPath, extra
	 */
	
	@SuppressWarnings("rawtypes")
	public void sendWebpage(String http,String title,String desc,String thumbPath,String short_url) {
		if (!this.getEnabled()) return;
		
		try {
			// setWeixinApi must have run first: with no stored reference this throws
			// NullPointerException, which the RuntimeException branch rethrows.
			Object api = this.weixinApi.get();
			if (api == null) return;

			/** webpage */
			Class cls = Class.forName("com.tencent.mm.sdk.openapi.WXWebpageObject");
			Object webPage = cls.newInstance();
			Field webpageUrl = cls.getDeclaredField("webpageUrl");
			webpageUrl.set(webPage, http);

			/** spliceMedia */
			cls = Class.forName("com.tencent.mm.sdk.openapi.WXMediaMessage");
			Object spliceMedia = cls.newInstance();
			Field spliceMediaObject = cls.getDeclaredField("mediaObject");
			Field splicetitle = cls.getDeclaredField("title");
			Field splicedescription = cls.getDeclaredField("description");
			
			
			/**使用bitmap构造image*/
			File file = new File(thumbPath);
			// The thumbnail is optional: a missing or undecodable file leaves thumbData unset, and
			// the message is still sent.
			if (file.exists()) {				
				Field splicethumbData = cls.getDeclaredField("thumbData");
				
				Bitmap bmp = BitmapFactory.decodeFile(thumbPath);
				if (bmp != null) {
					Bitmap thumb = this.thumbnail(bmp);
					if (thumb != null) {
						byte[] thumbData = AdUtils2.bitmapToPngBytes(thumb,true);
						splicethumbData.set(spliceMedia, thumbData);
					}
				}
			} 
			
			spliceMediaObject.set(spliceMedia, webPage);
			splicetitle.set(spliceMedia, title);
			splicedescription.set(spliceMedia, desc);

			/** spliceMessage */
			cls = Class.forName("com.tencent.mm.sdk.openapi.SendMessageToWX$Req");
			Object spliceMessage = cls.newInstance();
			cls = spliceMessage.getClass();
			
			// getField searches public fields, inherited ones included, while getDeclaredField
			// sees only fields declared on the class itself.
			Field spliceMessageTransaction = cls.getField("transaction");
			Field spliceMessageMessage = cls.getDeclaredField("message");
			Field spliceMessageScene = cls.getDeclaredField("scene");
			spliceMessageTransaction.set(spliceMessage, this.appendTimestamp("webPage"));
			spliceMessageMessage.set(spliceMessage, spliceMedia);
			spliceMessageScene.setInt(spliceMessage, 1);

			Class<?> weixinApiClass = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
			Class<?> baseReqClass = Class.forName("com.tencent.mm.sdk.openapi.BaseReq");
			// getMethod matches the declared parameter type, so sendReq is looked up with BaseReq
			// and not with the request's own class.
			Method method = weixinApiClass.getMethod("sendReq", baseReqClass);
			method.invoke(api, spliceMessage);

		} catch (RuntimeException exc) {
			throw exc;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}
	
	public boolean isAvailable(Context context) {
		if (this.weixinApi == null || this.weixinApi.get() == null) return false;
		if (!this.isWeixinInstalled(context)) return false;
		return true;
	}
}
