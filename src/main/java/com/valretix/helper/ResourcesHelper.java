/*
 * Resolves resource IDs by name at run time: every method passes the given name, one fixed
 * resource type and the context's own package name to Resources.getIdentifier, and returns the
 * result unchanged. A result of 0 means no resource of that type and name exists, so callers
 * should check for 0 before using it. The lookup searches only under pContext.getPackageName(), so
 * a resource is found only if it resolves under the app's package. A null context throws
 * NullPointerException before any lookup.
 */
package com.valretix.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

/**
 * The helper class of getting id.
 */
@SuppressWarnings("unused")
public final class ResourcesHelper {
	
    
    /**
     * Throwing, not just being private, makes even reflective instantiation fail; the class is
     * meant to hold only static methods.
     */
    private ResourcesHelper() {
        throw new UnsupportedOperationException("Can not be instantiated.");
    }
	
	public static int getAnimId(Context pContext, String pIdName) {
		// Example: getAnimId(ctx, "fade") asks for anim/fade in the context's package and returns
		// the value the generated R.anim constant would hold, or 0 if there is none. Lookup by
		// name is slower than using R constants directly.
		return pContext.getResources().getIdentifier(pIdName, "anim", pContext.getPackageName());
	}
	
	/**
	 * TargetApi only tells lint that this method targets newer API levels; it adds no runtime
	 * check, and the call itself is the same string lookup as in the other methods.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getAnimatorId(Context pContext, String pIdName) {
        return pContext.getResources().getIdentifier(pIdName, "animator", pContext.getPackageName());
    }
	
	public static int getArrayId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "array", pContext.getPackageName());
	}
	
	public static int getAttrId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "attr", pContext.getPackageName());
	}
	
	public static int getBoolId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "bool", pContext.getPackageName());
	}
	
	public static int getColorId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "color", pContext.getPackageName());
	}
	
	public static int getDimenId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "dimen", pContext.getPackageName());
	}
	
	public static int getDrawableId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "drawable", pContext.getPackageName());
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getFractionId(Context pContext, String pIdName) {
        return pContext.getResources().getIdentifier(pIdName, "fraction", pContext.getPackageName());
    }
	
	/**
	 * The type "id" covers IDs declared with @+id or as id resources, not the IDs of layouts,
	 * strings or other types.
	 */
	public static int getId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "id", pContext.getPackageName());
	}
	
	public static int getIntegerId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "integer", pContext.getPackageName());
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getInterpolatorId(Context pContext, String pIdName) {
        return pContext.getResources().getIdentifier(pIdName, "interpolator", pContext.getPackageName());
    }
	
	public static int getLayoutId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "layout", pContext.getPackageName());
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getMenuId(Context pContext, String pIdName) {
        return pContext.getResources().getIdentifier(pIdName, "menu", pContext.getPackageName());
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getMipmapId(Context pContext, String pIdName) {
        return pContext.getResources().getIdentifier(pIdName, "mipmap", pContext.getPackageName());
    }
	
	public static int getPluralsId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "plurals", pContext.getPackageName());
	}
	
	public static int getRawId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "raw", pContext.getPackageName());
	}
	
	public static int getStringId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "string", pContext.getPackageName());
	}
	
	public static int getStyleId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "style", pContext.getPackageName());
	}
	
	public static int getStyleableId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "styleable", pContext.getPackageName());
	}
	
	/**
	 * As with the other annotated methods, the annotation does not stop calls on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getTransitionId(Context pContext, String pIdName) {
        return pContext.getResources().getIdentifier(pIdName, "transition", pContext.getPackageName());
    }
	
	public static int getXmlId(Context pContext, String pIdName) {
		return pContext.getResources().getIdentifier(pIdName, "xml", pContext.getPackageName());
	}

}
