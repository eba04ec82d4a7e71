package cn.beldeza.takepictrue;

import android.app.Activity;

public class TakepicActivity extends Activity {
}
