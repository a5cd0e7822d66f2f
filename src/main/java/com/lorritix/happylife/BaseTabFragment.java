/*
 * Empty support-library Fragment subclass adding no fields or methods.
 */
package com.lorritix.happylife;

import android.support.v4.app.Fragment;

public class BaseTabFragment extends Fragment {
}
