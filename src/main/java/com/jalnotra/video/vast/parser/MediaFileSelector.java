/*
 * Strategy a VASTParser holds and passes to MraidView.MessageHelper.isValidModel when deciding
 * which parsed ad models to keep.
 */
package com.jalnotra.video.vast.parser;

import com.jalnotra.video.vast.model.VASTMediaFile;

import java.util.ArrayList;
import java.util.List;

public interface MediaFileSelector
{
  public abstract VASTMediaFile pickMediaFile(List<VASTMediaFile> paramList);

  public abstract ArrayList filterCreatives(ArrayList paramArrayList);
}
