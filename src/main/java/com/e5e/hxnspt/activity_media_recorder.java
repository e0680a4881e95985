/*
 * Shows a camera screen that takes a photo or records a video and hands the outcome back to the
 * activity that launched it as a result Intent. onCreate reads the "ctype" extra to pick one of
 * three feature values, sets the video folder and quality, and wires listeners before checking
 * permissions. A photo returns isPic "1" with filePath, a video returns isPic "0" with filePath
 * and a saved first-frame image in fileVpic, and the left button returns RESULT_CANCELED. Each of
 * these paths sets the result and then calls close(), and the camera view follows the activity's
 * resume and pause.
 */
package com.e5e.hxnspt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.e5e.Utils.FileUtils;
import com.e5e.Utils.ImageUtil;

public class activity_media_recorder extends AppCompatActivity {
    private JCameraView jCameraView;
    private final String TAG = activity_media_recorder.class.getName();
    /**
     * Becomes true only on API 23 or later when all three permissions are already held; below API
     * 23 it keeps its initial false.
     */
    private boolean granted =false;
    /**
     * Request code passed to requestPermissions, so the system reports the answer under 100.
     */
    private final int GET_PERMISSION_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recorder);
        Intent intent = this.getIntent();
        String ctype = intent.getStringExtra("ctype");
        jCameraView = findViewById(R.id.jcameraview);
        //设置视频保存路径
        String path =  FileUtils.getExtraPath("video");
        jCameraView.setSaveVideoPath(path);
        // Calling equals on the literal keeps a missing extra (null) safe; any value other than
        // "1", "2" or "3" skips setFeatures altogether.
        if("1".equals(ctype)) {
            jCameraView.setFeatures(257);
        }else if("2".equals(ctype)) {
            jCameraView.setFeatures(258);
        }else if("3".equals(ctype)) {
            jCameraView.setFeatures(259);
        }
        jCameraView.setMediaQuality(1600000);
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {

            }

            @Override
            public void AudioPermissionError() {

            }
        });
        // Both success callbacks build a fresh result Intent and set RESULT_OK before close(), so
        // the caller's onActivityResult receives the extras.
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                Log.i("JCameraView", "bitmap = " + bitmap.getWidth());
                // The path returned by save2Album becomes the filePath extra.
                String picpath = ImageUtil.save2Album(bitmap, getApplication());
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isPic","1");
                returnIntent.putExtra("filePath",picpath);
                setResult(RESULT_OK,returnIntent);
                close();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                Log.i("JCameraView", "bitmap = " + url);
                // The first frame is saved as an image so the caller gets a preview path in
                // fileVpic next to the video path.
                String vpic = ImageUtil.save2Album(firstFrame, getApplication());
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isPic","0");
                returnIntent.putExtra("fileVpic",vpic);
                returnIntent.putExtra("filePath",url);
                setResult(RESULT_OK,returnIntent);
                close();
            }
        });
        // Cancelling sets RESULT_CANCELED, which the caller's RESULT_OK checks treat as no result.
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("resultCode", 0);
                setResult(RESULT_CANCELED, returnIntent);
                close();
            }
        });
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(activity_media_recorder.this, "Right", Toast.LENGTH_SHORT).show();
            }
        });
        getPermissions();
    }

    /**
     * 获取权限
     */
    private void getPermissions() {
        // Runtime permission checks only apply from API 23 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                // All three permissions are requested together even if only one is missing.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, GET_PERMISSION_REQUEST);
                granted = false;
            }
        }
    }

    /**
     * Ends the activity; setResult must run before this call for the result to reach the caller.
     */
    public void close(){
        this.finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The camera view is given the activity's resume and pause so it follows the screen's
        // lifecycle.
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }
}
