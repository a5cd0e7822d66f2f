/*
 * Declares a support-library Fragment subclass that adds no members of its own.
 */
package com.lorritix.happylife.IM;

import android.support.v4.app.Fragment;

public class AddGroupFragment extends Fragment{
}
