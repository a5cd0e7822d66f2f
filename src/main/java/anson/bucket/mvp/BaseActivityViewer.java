/*
 * Declares the page-side MVP callbacks for a toast message and a loading dialog.
 */
package anson.bucket.mvp;

/**
 * MVP中页面一方的基本能力: 提示信息与加载框
 */
public interface BaseActivityViewer {
    void showToastMessage(String message);

    void showLoadingDialog(String message);

    void cancelLoadingDialog();
}
