/*
 * Drives the "my account" tab: it inflates the account layout, wires every row to one click
 * handler, and on each resume switches between the logged-out and logged-in panels using the login
 * map read from SP. Rows for orders, common information and profile editing first check for a
 * stored uid and send the user to the login screen when there is none. Tapping the avatar offers
 * camera or album. The chosen file path comes back through onActivityResult, is decoded at reduced
 * size and handed to HttpManager.uploadpic with the avatar view. The share row opens a share panel
 * whose outcome is reported by umShareListener.
 */
package com.draberex.freefi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberex.freefi.R;
import com.draberex.freefi.activity.AllOrderActivity;
import com.draberex.freefi.activity.ChangYongActivity;
import com.draberex.freefi.activity.CustomerServicetActivity;
import com.draberex.freefi.activity.EditPersonActivity;
import com.draberex.freefi.activity.LoginActivity;
import com.draberex.freefi.activity.RegisterActivity;
import com.draberex.freefi.activity.SettingActivity;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.PathConstants;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.xUtilsImageLoader;
import com.draberex.freefi.view.CircularImage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.io.File;

/**
 * 我的
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * onResume keeps exactly one of these visible: yidenglu when a uid is stored, weidenglu when
     * it is empty or missing.
     */
    private LinearLayout weidenglu,yidenglu;
    private CircularImage headpic;
    private TextView user_phone;

    /**
     * Refreshed from the stored "headurl" on every resume; an empty value falls back to the
     * built-in default avatar drawable.
     */
    private String headpicurl;
    private SP sp;
    private xUtilsImageLoader imageLoader;
    /**
     * The two request codes differ so onActivityResult can tell a camera shot from an album pick;
     * any other code returned to this fragment falls to the default branch.
     */
    public static final int REQUEST_HEADPIC_CAMERA = 1005;// 相机上传头像
    public static final int REQUEST_HEADPIC_LOCAL = 1006;// 本地上传图片
    /**
     * Set just before the camera is launched and read back in onActivityResult, because the camera
     * writes into this file rather than returning the image in the result intent.
     */
    private File cameraFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here rather than per click because onClick, gotoActivity and the upload URL all
        // read the login map through this instance.
        sp = new SP(getActivity());
        imageLoader = new xUtilsImageLoader(getActivity());
        View v = inflater.inflate(R.layout.fragment_my, null);
        headpic = (CircularImage) v.findViewById(R.id.headpic);
        // The fragment itself is the listener for the avatar and for every row below, so all
        // clicks are routed through the id switch in onClick.
        headpic.setOnClickListener(this);
        weidenglu = (LinearLayout) v.findViewById(R.id.wei_denglu);
        user_phone = (TextView) v.findViewById(R.id.user_phone);
        yidenglu = (LinearLayout) v.findViewById(R.id.yi_denglu);
        v.findViewById(R.id.common_information).setOnClickListener(this);
        v.findViewById(R.id.recommend).setOnClickListener(this);
        v.findViewById(R.id.mAll_order).setOnClickListener(this);
        v.findViewById(R.id.wait_pay).setOnClickListener(this);
        v.findViewById(R.id.weichuxing).setOnClickListener(this);
        v.findViewById(R.id.finished).setOnClickListener(this);
        v.findViewById(R.id.common_problem).setOnClickListener(this);
        v.findViewById(R.id.my_settings).setOnClickListener(this);
        v.findViewById(R.id.service_centre).setOnClickListener(this);
        v.findViewById(R.id.initial_data).setOnClickListener(this);
        v.findViewById(R.id.my_login).setOnClickListener(this);
        v.findViewById(R.id.my_regist).setOnClickListener(this);
        return v;
    }


    @Override
    public void onClick(View v) {
        // Built on every click but only the four order cases use it; they differ only in the
        // "ordertype" extra and share the login gate in gotoActivity.
        Intent intent = new Intent(getActivity(), AllOrderActivity.class);
        switch (v.getId()){
            case R.id.headpic://点击头像
                // TextUtils.isEmpty treats both a null and an empty uid as logged out, so a
                // missing key also leads to the login screen.
                if(TextUtils.isEmpty(sp.getLogingMessage().get("uid"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    // The dialog's item index matches this array: 0 launches the camera, 1 the
                    // album; dismissing it by touching outside starts neither.
                    String[] dialogarr = new String[]{"拍照","相册"};
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setItems(dialogarr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {// 拍照
                                        selectPicFromCamera(REQUEST_HEADPIC_CAMERA);
                                    } else if (which == 1) {// 相册
                                        selectPicFromLocal(REQUEST_HEADPIC_LOCAL);
                                    }
                                }
                            }).create();
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
                break;
            case R.id.my_login://点击登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.my_regist://注册
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.mAll_order://全部订单
                // Order filters map to 1 for all orders, 2 for awaiting payment, 3 for not yet
                // travelled and 4 for finished.
                intent.putExtra("ordertype",1);
                gotoActivity(intent);
                break;
            case R.id.wait_pay://待支付
                intent.putExtra("ordertype",2);
                gotoActivity(intent);
                break;
            case R.id.weichuxing://未出行
                intent.putExtra("ordertype",3);
                gotoActivity(intent);
                break;
            case R.id.finished://已完成
                intent.putExtra("ordertype",4);
                gotoActivity(intent);
                break;
            case R.id.common_information://常用信息
                if(TextUtils.isEmpty(sp.getLogingMessage().get("uid"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    startActivity(new Intent(getActivity(),ChangYongActivity.class));
                }
                break;
            case R.id.recommend://推荐
                // Opens a share panel limited to four platforms with fixed text, title, target
                // page and a bundled image; success, failure and cancel all come back through
                // umShareListener.
                new ShareAction(getActivity()).setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .withText( "“机票奥特莱斯” 销售各大航空公司国际特价机票的应用软件")
                        .withTitle( "蝴蝶旅行")
                        .withTargetUrl( "http://www.travel-app.example:8080/app/pages/download.html")
                        .withMedia(new UMImage(getActivity(), R.drawable.butterfly))
                        .setCallback(umShareListener).open();
                break;
            case R.id.service_centre://客服中心
                startActivity(new Intent(getActivity(), CustomerServicetActivity.class));
                break;
            case R.id.initial_data://信息
                if(TextUtils.isEmpty(sp.getLogingMessage().get("uid"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), EditPersonActivity.class));
                }
                break;
            case R.id.my_settings://设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    // 从相机中选取图片作为头像
    private void selectPicFromCamera(int request) {
        // When external storage is not mounted the method only shows a toast, so cameraFile keeps
        // its previous value and the camera is not started. Otherwise the file name is the current
        // time in milliseconds, giving each shot its own file.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        // 用于保存调用相机拍照后所生成的文件
        cameraFile = new File(PathConstants.getApppath(), System.currentTimeMillis() + ".jpg");
        // 跳转到调用系统相机
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), request);
    }

    // 从相册中选取图片作为头像
    private void selectPicFromLocal(int request) {
        Intent intent;
        // Before KitKat a generic content picker filtered to image types is used; from KitKat on,
        // the pick targets the shared external images collection directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // The result arrives in onActivityResult with REQUEST_HEADPIC_LOCAL and the chosen item's
        // URI in data.
        startActivityForResult(intent, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the result-code check so the share library also receives cancelled or
        // failed results.
        UMShareAPI.get( getActivity()).onActivityResult( requestCode, resultCode, data);
        // Any cancelled or failed pick or shot stops here, so neither branch below ever runs
        // without an OK result.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_HEADPIC_CAMERA:// 拍照
                // The existence check covers a camera that returned OK without writing the file.
                if (cameraFile != null && cameraFile.exists()) {
                    String mPhotoPath = cameraFile.getAbsolutePath();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mPhotoPath, opts);
                    // Sample size 4 keeps every fourth pixel on each side, so a 4000x3000 photo
                    // decodes to 1000x750, about one sixteenth of the memory.
                    opts.inSampleSize = 4;
                    opts.inJustDecodeBounds = false;
                    Bitmap pic = BitmapFactory.decodeFile(mPhotoPath, opts);
                    // The upload URL is the server string, then the photo action string, then
                    // "&userid=" with the stored uid; the file path, the decoded bitmap and the
                    // avatar view go along with it.
                    HttpManager.uploadpic(mPhotoPath, pic, getActivity(), getResources().getString(R.string.IP) + getResources().getString(R.string.userPhoto_action) + "&userid=" + sp.getLogingMessage().get("uid"),headpic);
                }

                break;
            case REQUEST_HEADPIC_LOCAL:// 本地相册
                // A null intent means no image URI came back, so nothing is uploaded and no
                // message is shown.
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Only the DATA column, which holds a file path, is queried. The first row is
                    // assumed to be the picked image; no row or no such column gives no path.
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String picturePath;
                    // The cursor must be closed once the path string has been read from it.
                    if (cursor != null) {
                        boolean found = cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();
                    } else {
                        // With no cursor from the resolver, the URI's own path part is used as the
                        // file path.
                        picturePath = selectedImage.getPath();
                    }

                    // Covers every way of getting no path: no row, no DATA column, a null value or
                    // an empty URI path.
                    if (TextUtils.isEmpty(picturePath)) {
                        Toast.makeText(getActivity(), "未获取到图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, opts);
                    // Album images use sample size 2, keeping every second pixel per side, so
                    // 2000x1500 decodes to 1000x750.
                    opts.inSampleSize = 2;
                    opts.inJustDecodeBounds = false;
                    Bitmap pic = BitmapFactory.decodeFile(picturePath, opts);
                    HttpManager.uploadpic(picturePath, pic, getActivity(), getResources().getString(R.string.IP) + getResources().getString(R.string.userPhoto_action) + "&userid=" + sp.getLogingMessage().get("uid"),headpic);
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        // Runs again whenever the user returns from login, settings or profile editing, so the
        // panels, phone number and avatar reflect the latest stored login data.
        super.onResume();
        SP sp = new SP(getActivity());
        if(!TextUtils.isEmpty(sp.getLogingMessage().get("uid"))){//是否登录
            weidenglu.setVisibility(View.GONE);
            yidenglu.setVisibility(View.VISIBLE);
            user_phone.setText(sp.getLogingMessage().get("phone"));
        }else{
            yidenglu.setVisibility(View.GONE);
            weidenglu.setVisibility(View.VISIBLE);
        }
        // Reads the stored avatar URL whether or not a uid is present, so a URL left in storage is
        // still displayed.
        headpicurl = sp.getLogingMessage().get("headurl");
        if(TextUtils.isEmpty(headpicurl)){
            headpic.setImageResource(R.drawable.air_tou);
        }else {
            imageLoader.display(headpic, headpicurl);
        }
    }
    /**
     * Shared login gate for the order rows: with no uid the prepared intent is dropped and the
     * login screen opens instead.
     */
    private void gotoActivity(Intent intent) {
        if(TextUtils.isEmpty(sp.getLogingMessage().get("uid"))){
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }else{
            startActivity(intent);
        }
    }
    /**
     * Each callback shows a short toast naming the platform with the outcome; onResult also writes
     * the platform to the debug log.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform"+platform);
            Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText( getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText( getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
