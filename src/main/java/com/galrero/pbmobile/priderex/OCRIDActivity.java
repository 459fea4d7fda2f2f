/*
 * Lets a user photograph both sides of an identity card through the PriderexAuthSDK capture
 * screen, recognize the card, and return the recognized fields to the caller as Intent extras.
 * Each capture button launches the SDK's OCR intent with its own request code. onActivityResult
 * passes the returned image path to loadImage, which decodes it on a worker thread into
 * frontImageData or backImageData and shows a preview. verfyIdCard needs both byte arrays and
 * sends them to recognizeIdCard. On success it builds a field map, copies the images into static
 * SDK fields, sets RESULT_OK with the fields, and finishes.
 */
package com.galrero.pbmobile.priderex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.TemplatedActivity;
import cn.priderex.authsdk.callback.IDCardRecognizeCallBack;
import cn.priderex.authsdk.http.bean.IdCardInfo;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexBase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCRIDActivity extends TemplatedActivity {
    private ImageView frontImage;
    private ImageView backImage;
    /**
     * Byte form of the front photo, written by loadImage and read by verfyIdCard; it stays null
     * until a front capture succeeds, and while it is null recognition is refused.
     */
    private byte[] frontImageData;
    private byte[] backImageData;
    /**
     * Assigned from PrideRexBase.sdk in onCreate; both capture buttons and verification call
     * through this reference.
     */
    private PriderexAuthSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_activity_ocrid_layout);
        // The default result, so backing out or a failed recognition reports RESULT_CANCELED to
        // the caller; only the success path in verfyIdCard replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        setTitle("身份证OCR");

        initViews();
        requestMissingPermissions();

        sdk = PrideRexBase.sdk;
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.demo_img_id_back);
        frontImage = (ImageView) findViewById(R.id.demo_img_id_front);

        mActionLayout.setBackgroundColor(getResources().getColor(R.color.pb_color1));
    }

    /**
     * 缺少权限提示
     */
    private void requestMissingPermissions() {
        // 权限判断
        List<String> requestPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.CAMERA);
        }

        // Only the missing permissions are requested, in one batch under request code 100. For
        // example, if only CAMERA is denied, the array holds just that entry; if all three are
        // granted, no dialog appears.
        if (requestPermissions.size() > 0) {
            String[] permissionArr = new String[requestPermissions.size()];
            requestPermissions.toArray(permissionArr);
            ActivityCompat.requestPermissions(this, permissionArr, 100);
        }
    }

    public void idOcrFront(View view) {
        // 600 marks the front side: the same value goes to the SDK and serves as the request code,
        // so onActivityResult and loadImage can tell the sides apart. A null intent means nothing
        // is launched.
        Intent intent = sdk.createIDCardOCRIntent(this, 600);
        if(intent != null){
            startActivityForResult(intent, 600);
        }
    }
    public void idOcrBack(View view) {
        // 601 marks the back side, used the same way as 600 for the front.
        Intent intent = sdk.createIDCardOCRIntent(this, 601);
        if(intent != null){
            startActivityForResult(intent, 601);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes and non-OK results fall through, so a cancelled capture leaves any
        // previously stored image for that side untouched.
        switch (requestCode) {
            case 600:
                if (resultCode == Activity.RESULT_OK) {
                    // The SDK capture screen reports the saved photo's location in the imagePath
                    // extra.
                    String image_path = intent.getStringExtra("imagePath");
                    loadImage(requestCode, image_path);
                }
                break;
            case 601:
                if (resultCode == Activity.RESULT_OK) {
                    String image_path = intent.getStringExtra("imagePath");
                    loadImage(requestCode, image_path);
                }
                break;
        }
    }

    /**
     * 加载图片
     */
    private void loadImage(int resultCode, final String path) {
        try {
            // The value switched on is the request code, 600 or 601, which picks the field and
            // preview that receive the image; any other value does nothing.
            switch (resultCode) {
                case 600:
                    // Decoding and byte conversion run on a new thread to keep the main thread
                    // free; only setImageBitmap is posted back, because views must be updated on
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImgUtil.getBitmapByPath(path);
                            frontImageData = SDKUtil.Bitmap2Bytes(bitmap);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frontImage.setImageBitmap(bitmap);
                                }
                            });

                        }
                    }).start();
                    break;
                case 601:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImgUtil.getBitmapByPath(path);
                            backImageData = SDKUtil.Bitmap2Bytes(bitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backImage.setImageBitmap(bitmap);
                                }
                            });

                        }
                    }).start();
                    break;
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void verfyIdCard(View view) {
        // Both sides are required; if either is still null, a toast asks for both photos and
        // nothing is sent to the SDK.
        if (frontImageData == null || backImageData == null) {
            showToastOnUi("请先获取身份证正反面照片");
            return;
        }

        // The dialog is shown only when it exists and is not already visible, so a second tap does
        // not show it twice.
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("身份证识别中…");
            processDialog.show();
        }

        sdk.recognizeIdCard(frontImageData, backImageData, new IDCardRecognizeCallBack() {
            @Override
            public void onIDCardRecognize(final IdCardInfo idCardInfo, int code, String msg) {
                // A code of 0 counts as success; any other code shows the SDK's message as a toast
                // and leaves the cancelled result in place.
                if (code == 0) {
                    final String name = idCardInfo.getName();
                    final String address = idCardInfo.getAddress();
                    final String idCard = idCardInfo.getIdCard();

                    Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
                        @Override
                        public void subscribe(ObservableEmitter<Map<String, String>> observableEmitter) throws Exception {
                            String authority = idCardInfo.getAuthority();
                            String birthday = idCardInfo.getBirthday();
                            String folk = idCardInfo.getFolk();
                            String sex = idCardInfo.getSex();
                            String validateFrom = idCardInfo.getValidateFrom();
                            String validateTo = idCardInfo.getValidateTo();

                            // Half-second pause before the map is emitted, delaying delivery of
                            // the result.
                            Thread.sleep(500);

                            Map<String, String> data = new HashMap<>();
                            data.put("name", name);
                            data.put("cardId", idCard);
                            data.put("address", address);
                            data.put("authority", authority);
                            data.put("birthday", birthday);
                            data.put("folk", folk);
                            data.put("sex", sex);
                            data.put("validateFrom", validateFrom);
                            data.put("validateTo", validateTo);

                            // The captured images are also stored in static PriderexAuthSDK
                            // fields, so code using the SDK can still read them after this screen
                            // closes.
                            PriderexAuthSDK.idCardFrontData = frontImageData;
                            PriderexAuthSDK.idCardBackData = backImageData;

                            // onNext comes before onComplete, so the result intent is set before
                            // the completion handler finishes the activity.
                            observableEmitter.onNext(data);
                            observableEmitter.onComplete();
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Consumer<Map>) map -> {
                                        // Each map entry becomes a string extra under the same
                                        // key; for example, cardId carries the value from
                                        // idCardInfo.getIdCard().
                                        Intent intent = new Intent();
                                        intent.putExtra("name", (String) map.get("name"));
                                        intent.putExtra("cardId", (String) map.get("cardId"));
                                        intent.putExtra("address", (String) map.get("address"));
                                        intent.putExtra("authority", (String) map.get("authority"));
                                        intent.putExtra("birthday", (String) map.get("birthday"));
                                        intent.putExtra("folk", (String) map.get("folk"));
                                        intent.putExtra("sex", (String) map.get("sex"));
                                        intent.putExtra("validateFrom", (String) map.get("validateFrom"));
                                        intent.putExtra("validateTo", (String) map.get("validateTo"));

                                        OCRIDActivity.this.setResult(Activity.RESULT_OK, intent);
                                    }
                                    , (Consumer<Throwable>) e -> {
                                        // An error also closes the screen, and the caller receives
                                        // the RESULT_CANCELED set in onCreate.
                                        OCRIDActivity.this.finish();
                                    }
                                    , () -> {
                                        OCRIDActivity.this.finish();
                                    });

                } else {
                    showToastOnUi(msg);
                }

                // Runs after either branch once the callback body reaches here; the isFinishing
                // check avoids dismissing a dialog on an activity that is closing.
                if (!isFinishing() && processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posting to the UI thread lets this be called from the SDK callback as well as from the main
     * thread.
     */
    private void showToastOnUi(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OCRIDActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
