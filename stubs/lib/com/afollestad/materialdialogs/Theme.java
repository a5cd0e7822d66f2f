// Stand-in for material-dialogs' Theme: the look MaterialDialog.Builder.theme asks for.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT
}
