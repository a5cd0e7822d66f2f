/*
 * Marker view contract for account screens; it adds nothing to BaseActivityViewer.
 */
package com.lorritix.happylife.account.view.api;

import anson.bucket.mvp.BaseActivityViewer;

public interface IAccountViewer extends BaseActivityViewer {
}
