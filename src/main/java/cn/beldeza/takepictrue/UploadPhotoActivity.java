package cn.beldeza.takepictrue;

import android.app.Activity;

public class UploadPhotoActivity extends Activity {
}
