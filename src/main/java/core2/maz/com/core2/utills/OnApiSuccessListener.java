package core2.maz.com.core2.utills;

/** Told on the main thread whether a call to the app's server succeeded. */
public interface OnApiSuccessListener {
    void onSuccess();

    void onError();
}
