/*
 * Callback that reports either a loaded ItemInfo or an error that carries no details.
 */
package com.renralia.joshige.ouji2.delegate;

import com.renralia.joshige.ouji2.util.ItemInfo;

public interface ItemInfoDelegate  {
    public void onLoaded(ItemInfo info);
    public void onError();
}
