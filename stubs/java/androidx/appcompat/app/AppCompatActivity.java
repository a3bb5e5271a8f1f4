// Stand-in for androidx appcompat's AppCompatActivity (left out of the build: the app uses the support library).
// utilcode 1.30.7's UtilsTransActivity extends it, so ToastUtils cannot link on API 23+ without it.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
