/*
 * Login view contract: it supplies the typed credentials and two contexts, and navigates to the
 * main tabs.
 */
package com.lorritix.happylife.account.view.api;

import android.content.Context;

import anson.bucket.mvp.BaseActivityViewer;

public interface ILoginViewer extends BaseActivityViewer {

    String getUsername();
    String getPassword();

    Context getContext();
    Context getApplicationContext();

    void toMainTabActivity();

}
