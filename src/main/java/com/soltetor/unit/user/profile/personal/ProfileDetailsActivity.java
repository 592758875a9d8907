/*
 * Shows the signed-in user's profile and lets each field be edited in place: nickname and slogan
 * in another screen, area through a province picker, and gender, age, position, body measures and
 * avatar through dialogs here. Every field change, the avatar included, ends in the static
 * doModifyProfile POST. Text on screen is usually changed first. The cached User is updated only
 * in the success callback, and the error callback restores the text from that User. Avatar picking
 * goes through a lazily built TakePhoto proxy, which the lifecycle and permission callbacks feed.
 * Results from other screens arrive as AreaEvent and ProfileEditEvent on the main thread.
 */
package com.soltetor.unit.user.profile.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.cloud.QiniuClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.app.utils.PositionUtils;
import com.soltetor.app.utils.StringUtils;
import com.soltetor.app.widget.ProgressDialog;
import com.soltetor.unit.area.AreaEvent;
import com.soltetor.unit.area.ProvinceActivity;
import com.soltetor.unit.user.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;
import lib.widget.glide.GlideCircleTransform;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>个人中心资料详情页面</p>
 **/
public class ProfileDetailsActivity extends BackActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    private ImageView mAvatarIV;
    private TextView mNicknameTV;
    private TextView mSlogonTV;  //口号
    private TextView mGenderTV;
    private TextView mJoinTimeTV;  //加入时间
    private TextView mAgeTV;
    private TextView mAreaTV;
    private TextView mHeightTV;
    private TextView mWeightTV;
    private TextView mFootSizeTv;
    private TextView mUniformNumberTv;
    private TextView mPositionTV;
    private TextView mVerticalBounceTV;  //垂直弹跳
    private TextView mRunupBounceTV;    //助跑弹跳

    /**
     * Current user read in initViews. Its fields change only inside success callbacks, so on error
     * they still hold the last value the server accepted.
     */
    private User mUser;

    /**
     * Built lazily by getTakePhoto; every lifecycle forward below goes through that getter, so the
     * instance exists before it is first used.
     */
    private TakePhoto takePhoto;
    /**
     * Kept only when invoke() reports WAIT, so onRequestPermissionsResult can resume the pending
     * pick once the user answers.
     */
    private InvokeParam invokeParam;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto saves its own state into the same bundle that its onCreate call later reads
        // back.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery, camera and crop results reach TakePhoto here, which then answers through
        // takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The library turns the raw grant arrays into a permission type, then resumes or drops the
        // stored invokeParam through this activity's invoke listener.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The implementation is wrapped by TakePhotoInvocationHandler with this activity as
            // the InvokeListener, so pick calls pass through invoke() for the permission check.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(final TResult result) {
        //选择图片成功回调
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Everything that follows builds and shows a dialog and touches views, so it runs
                // on the UI thread whatever thread delivered the result.
                final ProgressDialog progressDialog = new ProgressDialog(ProfileDetailsActivity.this);
                progressDialog.setTip(Finder.findString(R.string.uploading));
                progressDialog.show();
                final QiniuClient qiniuClient = new QiniuClient();
                // The compressed copy is uploaded, which exists because configCompress runs before
                // every pick.
                qiniuClient.uploadImage(new File(result.getImage().getCompressPath()), null, new QiniuClient.OnResponseListener() {
                    @Override
                    public void onSuccess(final String url) {
                        // The uploaded image's URL is saved as the "avatar_url" profile field. The
                        // avatar view changes only after the server accepts it.
                        ProfileDetailsActivity.doModifyProfile(qiniuClient.getContext(), "avatar_url", url, new OnResponseListener<Object>() {
                            @Override
                            public void onResponse(Object object) {
                                if (mUser != null) {
                                    mUser.setAvatarUrl(url);
                                    RequestOptions options = new RequestOptions()
                                            .priority(Priority.HIGH)
                                            .transform(new GlideCircleTransform(ProfileDetailsActivity.this))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                                    // The local compressed file is shown rather than the remote
                                    // URL, so no download is needed. DiskCacheStrategy.ALL lets
                                    // Glide cache it.
                                    Glide.with(ProfileDetailsActivity.this)
                                            .load(result.getImage().getCompressPath())
                                            .apply(options)
                                            .into(mAvatarIV);
                                }
                                // The progress dialog closes on success and on either error path.
                                progressDialog.dismiss();
                            }
                        }, new OnErrorListener() {
                            @Override
                            public void onError(int code, String msg) {
                                progressDialog.dismiss();
                            }
                        }, mUser);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Upload failures toast here. Failures of the later profile change toast
                        // inside doModifyProfile instead.
                        ToastUtils.showErrorToast(code, msg, Finder.findString(R.string.modify_avatar_failed));
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        //获取图片失败回调
    }

    @Override
    public void takeCancel() {
        //取消获取图片回调
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permissions needed by the requested TakePhoto method. The type goes back to
        // the proxy, which goes ahead or waits on that basis.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its saved state before the activity's own setup runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_details_activity);
        //头像
        findViewById(R.id.avatar_item).setOnClickListener(this);
        //昵称
        findViewById(R.id.nickname_item).setOnClickListener(this);
        //口号
        findViewById(R.id.slogon_item).setOnClickListener(this);
        //性别
        findViewById(R.id.gender_item).setOnClickListener(this);
        //年龄
        findViewById(R.id.age_item).setOnClickListener(this);
        //地区
        findViewById(R.id.area_item).setOnClickListener(this);
        //位置
        findViewById(R.id.position_item).setOnClickListener(this);
        //身高
        findViewById(R.id.height_item).setOnClickListener(this);
        //体重
        findViewById(R.id.weight_item).setOnClickListener(this);
        //脚型
        findViewById(R.id.foot_size_item).setOnClickListener(this);
        //球衣号码
        findViewById(R.id.uniform_number_item).setOnClickListener(this);
        //垂直弹跳
        findViewById(R.id.vertical_bounce_item).setOnClickListener(this);
        //助跑弹跳
        findViewById(R.id.runup_bounce_item).setOnClickListener(this);

        // The views are bound before initViews, which fills them.
        mAvatarIV = Finder.findView(this, R.id.avatar_iv);
        mNicknameTV = Finder.findView(this, R.id.nickname_tv);
        mGenderTV = Finder.findView(this, R.id.gender_tv);
        mAgeTV = Finder.findView(this, R.id.age_tv);
        mAreaTV = Finder.findView(this, R.id.area_tv);
        mHeightTV = Finder.findView(this, R.id.height_tv);
        mWeightTV = Finder.findView(this, R.id.weight_tv);
        mFootSizeTv = Finder.findView(this, R.id.foot_size_tv);
        mUniformNumberTv = Finder.findView(this, R.id.uniform_number_tv);
        mPositionTV = Finder.findView(this, R.id.position_tv);
        mVerticalBounceTV = Finder.findView(this, R.id.vertical_bounce_tv);
        mRunupBounceTV = Finder.findView(this, R.id.runup_bounce_tv);
        mSlogonTV = Finder.findView(this, R.id.slogon_tv);
        mJoinTimeTV = Finder.findView(this, R.id.join_time_tv);

        // Runs last because it writes into every view bound above. It may also finish the activity
        // when no user is signed in.
        initViews();
    }

    @Override
    protected boolean registerEventBus() {
        // Opts in to EventBus delivery for the two @Subscribe handlers at the end of the class.
        return true;
    }

    @Override
    public String getBackHeadViewTitle() {
        return getString(R.string.personal_profile);
    }

    @Override
    public void onClick(View v) {
        // Clicks come from the row containers, not the value TextViews. Each row opens a choice
        // dialog, a number picker or another screen.
        switch (v.getId()) {
            case R.id.avatar_item:
                // The avatar choice list picks the source: index 0 is the gallery and index 1 the
                // camera, as handled in jumpToSelectPicture.
                showItemChooseDialog(Finder.findString(R.string.avatar), R.array.choose_picture, R.id.avatar_item);
                break;

            case R.id.nickname_item:
                // The edit screen gets the user, a type code and the current text. Its result
                // comes back as a ProfileEditEvent, not through onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putSerializable(User.class.getSimpleName(), mUser);
                // Type 1 marks a nickname edit. The slogan branch below sends 2 with the same
                // keys.
                bundle.putInt("type", 1);
                bundle.putString("content", mUser.getNickname());
                ActivityUtils.launchActivity(this, ProfileEditActivity.class, bundle);
                break;

            case R.id.slogon_item:
                Bundle b = new Bundle();
                b.putSerializable(User.class.getSimpleName(), mUser);
                b.putInt("type", 2);
                b.putString("content", mUser.getSlogon());
                ActivityUtils.launchActivity(this, ProfileEditActivity.class, b);
                break;

            case R.id.gender_item:
                showItemChooseDialog(Finder.findString(R.string.gender), R.array.choose_gender, R.id.gender_item);
                break;
            case R.id.age_item:
                showItemChooseDialog(Finder.findString(R.string.age), R.array.choose_age, R.id.age_item);
                break;
            case R.id.area_item:
                // The chosen province and city come back later as an AreaEvent.
                ActivityUtils.launchActivity(this, ProvinceActivity.class);
                break;
            case R.id.position_item:
                showItemChooseDialog(Finder.findString(R.string.position), R.array.choose_position, R.id.position_item);
                break;
            case R.id.height_item:
                // Each picker call gives min, max and start value plus the unit suffix. Height
                // runs 100 to 240 and opens at 170, whatever the user's stored height is.
                showNPChooseDialog(100, 240, 170, Finder.findString(R.string.height), Finder.findString(R.string.cm), mHeightTV);
                break;
            case R.id.weight_item:
                showNPChooseDialog(40, 250, 60, Finder.findString(R.string.weight), Finder.findString(R.string.kg), mWeightTV);
                break;
            case R.id.foot_size_item:
                showNPChooseDialog(33, 56, 40, Finder.findString(R.string.foot_size), "", mFootSizeTv);
                break;
            case R.id.uniform_number_item:
                // Uniform number has no unit, so a pick of 7 is stored as the plain string "7".
                showNPChooseDialog(0, 99, 1, Finder.findString(R.string.uniform_number), "", mUniformNumberTv);
                break;
            case R.id.vertical_bounce_item:
                showNPChooseDialog(15, 125, 40, Finder.findString(R.string.vertical_bounce), Finder.findString(R.string.cm), mVerticalBounceTV);
                break;
            case R.id.runup_bounce_item:
                showNPChooseDialog(25, 135, 50, Finder.findString(R.string.runup_bounce), Finder.findString(R.string.cm), mRunupBounceTV);
                break;

            default:
                break;
        }
    }

    private void initViews() {
        // The cached user is read once here. Later screens do not refresh it; the event handlers
        // and callbacks update it.
        mUser = UserConfig.getCurrentUser();
        if (mUser == null) {
            // With no signed-in user the screen closes, and no later handler runs against a null
            // user from here.
            finish();
        } else {
            ImageLoader.loadAvatar(this, mUser.getAvatarUrl(), mAvatarIV);
            mNicknameTV.setText(mUser.getNickname());

            // Gender is a code: 1 shows male, 2 female, and anything else, such as 0, shows the
            // not-filled text.
            if (mUser.getGender() == 1) {
                mGenderTV.setText(Finder.findString(R.string.male));
            } else if (mUser.getGender() == 2) {
                mGenderTV.setText(Finder.findString(R.string.female));
            } else {
                mGenderTV.setText(Finder.findString(R.string.not_fill));
            }
            // Empty or null string fields fall back to the not-filled text, so a row never shows
            // blank.
            mAgeTV.setText(TextUtils.isEmpty(mUser.getAge()) ? Finder.findString(R.string.not_fill) : mUser.getAge());
            mAreaTV.setText(TextUtils.isEmpty(mUser.getArea()) ? Finder.findString(R.string.not_fill) : mUser.getArea());
            mHeightTV.setText(TextUtils.isEmpty(mUser.getHeight()) ? Finder.findString(R.string.not_fill) : mUser.getHeight());
            mWeightTV.setText(TextUtils.isEmpty(mUser.getWeight()) ? Finder.findString(R.string.not_fill) : mUser.getWeight());
            mFootSizeTv.setText(TextUtils.isEmpty(mUser.getFootSize()) ? Finder.findString(R.string.not_fill) : mUser.getFootSize());
            mUniformNumberTv.setText(TextUtils.isEmpty(mUser.getUniformNumber()) ? Finder.findString(R.string.not_fill) : mUser.getUniformNumber());
            // The position is stored as a number and shown by name. An empty name, as for an
            // unknown code, shows not-filled.
            mPositionTV.setText(TextUtils.isEmpty(PositionUtils.getName(mUser.getPosition())) ? Finder.findString(R.string.not_fill) : PositionUtils.getName(mUser.getPosition()));
            mVerticalBounceTV.setText(TextUtils.isEmpty(mUser.getVerticalBounce()) ? Finder.findString(R.string.not_fill) : mUser.getVerticalBounce());
            mRunupBounceTV.setText(TextUtils.isEmpty(mUser.getRunupBounce()) ? Finder.findString(R.string.not_fill) : mUser.getRunupBounce());
            mSlogonTV.setText(TextUtils.isEmpty(mUser.getSlogon()) ? Finder.findString(R.string.not_fill) : mUser.getSlogon());
            mJoinTimeTV.setText(mUser.getJoinTime());
        }
    }

    /**
     * Shows a NumberPicker dialog for one numeric field. On confirm, the field is chosen from the
     * id of the given TextView, and the value is sent only if it differs from what is stored.
     */
    private void showNPChooseDialog(int minVal, int maxVal, int defVal, String title, final String unit, final TextView textView) {
        View view = Finder.findLayout(R.layout.number_picker_dialog);
        final NumberPicker numberPicker = Finder.findView(view, R.id.number_picker);
        numberPicker.setMaxValue(maxVal);
        numberPicker.setMinValue(minVal);
        // The picker opens at the caller's default rather than the user's current value.
        numberPicker.setValue(defVal);
        TextView unitTV = Finder.findView(view, R.id.unit_tv);
        unitTV.setText(unit);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(Finder.findString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored form is the number followed by the unit, e.g. 175 with the
                        // height unit becomes "175" plus that unit string. The server receives
                        // this same text.
                        final String itemString = String.valueOf(numberPicker.getValue()) + unit;
                        if (!TextUtils.isEmpty(itemString)) {
                            // Only the six TextViews passed by onClick have a case. Another
                            // TextView would just get its text set below without any request.
                            switch (textView.getId()) {
                                case R.id.height_tv:
                                    // The comparison uses the full string with unit, so picking
                                    // the stored value again sends nothing but still rewrites the
                                    // text below.
                                    if (!itemString.equals(mUser.getHeight())) {
                                        doModifyProfile(ProfileDetailsActivity.this, "height", itemString, new OnResponseListener<Object>() {
                                            @Override
                                            public void onResponse(Object jsonObj) {
                                                mUser.setHeight(itemString);
                                            }
                                        }, new OnErrorListener() {
                                            @Override
                                            public void onError(int code, String msg) {
                                                // This runs after the text below was already set to
                                                // the new value, and restores it from the unchanged
                                                // user field.
                                                mHeightTV.setText(TextUtils.isEmpty(mUser.getHeight()) ? Finder.findString(R.string.not_fill) : mUser.getHeight());
                                            }
                                        }, mUser);
                                    }
                                    break;
                                case R.id.weight_tv:
                                    if (!itemString.equals(mUser.getWeight())) {
                                        doModifyProfile(ProfileDetailsActivity.this, "weight", itemString, new OnResponseListener<Object>() {
                                            @Override
                                            public void onResponse(Object jsonObj) {
                                                mUser.setWeight(itemString);
                                            }
                                        }, new OnErrorListener() {
                                            @Override
                                            public void onError(int code, String msg) {
                                                mWeightTV.setText(TextUtils.isEmpty(mUser.getWeight()) ? Finder.findString(R.string.not_fill) : mUser.getWeight());
                                            }
                                        }, mUser);
                                    }
                                    break;
                                case R.id.foot_size_tv:
                                    if (!itemString.equals(mUser.getFootSize())) {
                                        doModifyProfile(ProfileDetailsActivity.this, "foot_size", itemString, new OnResponseListener<Object>() {
                                            @Override
                                            public void onResponse(Object jsonObj) {
                                                mUser.setFootSize(itemString);
                                            }
                                        }, new OnErrorListener() {
                                            @Override
                                            public void onError(int code, String msg) {
                                                mFootSizeTv.setText(TextUtils.isEmpty(mUser.getFootSize()) ? Finder.findString(R.string.not_fill) : mUser.getFootSize());
                                            }
                                        }, mUser);
                                    }
                                    break;
                                case R.id.uniform_number_tv:
                                    if (!itemString.equals(mUser.getUniformNumber())) {
                                        doModifyProfile(ProfileDetailsActivity.this, "uniform_number", itemString, new OnResponseListener<Object>() {
                                            @Override
                                            public void onResponse(Object jsonObj) {
                                                mUser.setUniformNumber(itemString);
                                            }
                                        }, new OnErrorListener() {
                                            @Override
                                            public void onError(int code, String msg) {
                                                mUniformNumberTv.setText(TextUtils.isEmpty(mUser.getUniformNumber()) ? Finder.findString(R.string.not_fill) : mUser.getUniformNumber());
                                            }
                                        }, mUser);
                                    }
                                    break;
                                case R.id.vertical_bounce_tv:
                                    if (!itemString.equals(mUser.getVerticalBounce())) {
                                        doModifyProfile(ProfileDetailsActivity.this, "vertical_bounce", itemString, new OnResponseListener<Object>() {
                                            @Override
                                            public void onResponse(Object jsonObj) {
                                                mUser.setVerticalBounce(itemString);
                                            }
                                        }, new OnErrorListener() {
                                            @Override
                                            public void onError(int code, String msg) {
                                                mVerticalBounceTV.setText(TextUtils.isEmpty(mUser.getVerticalBounce()) ? Finder.findString(R.string.not_fill) : mUser.getVerticalBounce());
                                            }
                                        }, mUser);
                                    }
                                    break;
                                case R.id.runup_bounce_tv:
                                    if (!itemString.equals(mUser.getRunupBounce())) {
                                        doModifyProfile(ProfileDetailsActivity.this, "runup_bounce", itemString, new OnResponseListener<Object>() {
                                            @Override
                                            public void onResponse(Object jsonObj) {
                                                mUser.setRunupBounce(itemString);
                                            }
                                        }, new OnErrorListener() {
                                            @Override
                                            public void onError(int code, String msg) {
                                                mRunupBounceTV.setText(TextUtils.isEmpty(mUser.getRunupBounce()) ? Finder.findString(R.string.not_fill) : mUser.getRunupBounce());
                                            }
                                        }, mUser);
                                    }
                                    break;
                            }
                            // The new value shows at once, before the request finishes. The error
                            // callbacks above undo it later if the server refuses.
                            textView.setText(itemString);
                        }
                    }
                })
                .setNegativeButton(Finder.findString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true).create();

        // Tapping outside or the cancel button closes the dialog without sending anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows a list dialog from an array resource. viewId tells which row opened it, and the tapped
     * index is turned into an avatar source or a field value.
     */
    private void showItemChooseDialog(String title, final int itemsId, final int viewId) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setItems(itemsId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (viewId) {
                            case R.id.avatar_item:
                                // Index 0 picks from the gallery and 1 uses the camera.
                                jumpToSelectPicture(which);
                                break;
                            case R.id.gender_item:
                                // Indices start at 0 and gender codes at 1, so tapping the second
                                // item gives 2. Any index past 1 gives a code the check below
                                // rejects.
                                final int gender = which + 1;
                                if ((gender == 2 || gender == 1) && gender != mUser.getGender()) {
                                    mGenderTV.setText(Finder.findStringArray(itemsId)[which]);
                                    doModifyProfile(ProfileDetailsActivity.this, "gender", String.valueOf(gender), new OnResponseListener<Object>() {
                                        @Override
                                        public void onResponse(Object jsonObj) {
                                            mUser.setGender(gender);
                                        }
                                    }, new OnErrorListener() {
                                        @Override
                                        public void onError(int code, String msg) {
                                            // 性别值从1开始，对应选项下标为值减1
                                            int oldGender = mUser.getGender();
                                            mGenderTV.setText(oldGender == 1 || oldGender == 2 ? Finder.findStringArray(itemsId)[oldGender - 1] : Finder.findString(R.string.not_fill));
                                        }
                                    }, mUser);
                                }
                                break;
                            case R.id.age_item:
                                // Age is sent as the tapped item's text, not its index, and is
                                // compared as a string.
                                final String age = Finder.findStringArray(itemsId)[which];
                                if (!TextUtils.isEmpty(age) && !age.equals(mUser.getAge())) {
                                    mAgeTV.setText(age);
                                    doModifyProfile(ProfileDetailsActivity.this, "age", age, new OnResponseListener<Object>() {
                                        @Override
                                        public void onResponse(Object jsonObj) {
                                            mUser.setAge(age);
                                        }
                                    }, new OnErrorListener() {
                                        @Override
                                        public void onError(int code, String msg) {
                                            // Restores the raw stored age, which may be empty,
                                            // with no not-filled fallback.
                                            mAgeTV.setText(mUser.getAge());
                                        }
                                    }, mUser);
                                }
                                break;
                            case R.id.position_item:
                                // Position code is index plus one with no upper check. It is sent
                                // only when it differs from the stored code.
                                final int position = which + 1;
                                if (position != mUser.getPosition()) {
                                    mPositionTV.setText(Finder.findStringArray(itemsId)[which]);
                                    doModifyProfile(ProfileDetailsActivity.this, "position", String.valueOf(position), new OnResponseListener<Object>() {
                                        @Override
                                        public void onResponse(Object jsonObj) {
                                            mUser.setPosition(position);
                                        }
                                    }, new OnErrorListener() {
                                        @Override
                                        public void onError(int code, String msg) {
                                            mPositionTV.setText(TextUtils.isEmpty(PositionUtils.getName(mUser.getPosition())) ? Finder.findString(R.string.not_fill) : PositionUtils.getName(mUser.getPosition()));
                                        }
                                    }, mUser);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setCancelable(true).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void configCompress(TakePhoto takePhoto) {
        // Luban compression is capped at 200 by 200 and 100 * 1024 = 102400 for maxSize. TakePhoto
        // hands the result back through getCompressPath.
        int maxSize = 100 * 1024;
        int width = 200;
        int height = 200;
        boolean showProgressBar = true;
        boolean enableRawFile = true;
        CompressConfig config;
        LubanOptions option = new LubanOptions.Builder()
                .setMaxHeight(height)
                .setMaxWidth(width)
                .setMaxSize(maxSize)
                .create();
        config = CompressConfig.ofLuban(option);
        // The raw picked or captured file is kept beside the compressed copy.
        config.enableReserveRaw(enableRawFile);

        // Compression is enabled with the library's progress bar shown.
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    /**
     * Crop output is 200 by 200, matching the compression bounds, and uses the library's own crop
     * screen.
     */
    private CropOptions getCropOptions() {
        int height = 200;
        int width = 200;
        boolean withOwnCrop = true;

        CropOptions.Builder builder = new CropOptions.Builder();

        builder.setOutputX(width).setOutputY(height);
        builder.setWithOwnCrop(withOwnCrop);
        return builder.create();
    }

    /**
     * Prepares a save file for the pick and starts it: option 0 opens the gallery and 1 the
     * camera, both followed by cropping. Any other value does nothing.
     */
    private void jumpToSelectPicture(int option) {
        // Compression is set again before each pick, so takeSuccess always has a compressed path
        // to upload.
        configCompress(getTakePhoto());
        String savePath = "";
        // 判断是否挂载了SD卡
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            // The folder SolteTor/Camera sits under the external storage root.
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SolteTor/Camera/";
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                if (!savedir.mkdirs()) {
                    // If the folder cannot be created, the pick stops here without a toast.
                    return;
                }
            }
        }

        // 没有挂载SD卡，无法保存文件
        if (StringUtils.isEmpty(savePath)) {
            ToastUtils.showToast(R.string.sd_card_error);
        } else {
            // The file name has second precision, "soltetor_" plus 14 digits plus ".jpg". Two
            // picks within the same second get the same file.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            String fileName = "soltetor_" + timeStamp + ".jpg";
            File out = new File(savePath, fileName);
            Uri uri = Uri.fromFile(out);
            // The crop result is written to this uri in both branches.
            switch (option) {
                case 0:
                    getTakePhoto().onPickFromGalleryWithCrop(uri, getCropOptions());
                    break;
                case 1:
                    getTakePhoto().onPickFromCaptureWithCrop(uri, getCropOptions());
                    break;
            }
        }
    }

    /**
     * Every profile field goes through this one POST to /user/profile/modify, carrying uid, token
     * and the single changed key. An empty key or value or a null user makes it return without
     * sending anything and without calling either listener. A user who is no longer signed in (e.g.
     * signed out by an expired token) gets the error listener at once, as for a refused change.
     */
    private static void doModifyProfile(final Activity activity, final String key, final String value, final OnResponseListener<Object> onResponseListener,
                                        final OnErrorListener onErrorListener, User user) {
        //校验
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (!UserConfig.isSigninSuccess()) {
            if (onErrorListener != null) {
                onErrorListener.onError(0, null);
            }
            return;
        }
        // The null-user check comes after the sign-in check, so a signed-out call with a null user
        // still reaches the error listener.
        if (user == null) {
            return;
        }

        //创建参数
        HashMap<String, String> params = new HashMap<>();
        // uid and token come from UserConfig, not from the user argument, which is only checked
        // for null.
        params.put("uid", UserConfig.getUID());
        params.put("token", UserConfig.getToken());
        params.put(key, value);

        // The server answer is not parsed into a type; callers only learn that the change
        // succeeded.
        VolleyClient.getInstance().doPost(Object.class, activity, true, "/user/profile/modify", params, new OnResponseListener<Object>() {
            @Override
            public void onResponse(Object o) {
                if (onResponseListener != null) {
                    onResponseListener.onResponse(o);
                }
            }
        }, new OnErrorListener() {
            @Override
            public void onError(int code, String msg) {
                // Network and server errors toast here before the caller's listener runs, so
                // callers only restore their views. The early signed-out path above shows no
                // toast.
                ToastUtils.showErrorToast(code, msg, Finder.findString(R.string.modify_profile_failed));
                if (onErrorListener != null) {
                    onErrorListener.onError(code, msg);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AreaEvent areaEvent) {
        if (areaEvent != null) {
            if (areaEvent.province != null && areaEvent.city != null && !TextUtils.isEmpty(areaEvent.province.name) && !TextUtils.isEmpty(areaEvent.city.name)) {
                if (mUser != null) {
                    final String oldArea = mUser.getArea();
                    // The area is stored as province and city joined by one space, e.g. province P
                    // and city C become "P C". That is the text compared with the stored area.
                    final String newArea = areaEvent.province.name + " " + areaEvent.city.name;

                    if (!TextUtils.isEmpty(newArea) && !newArea.equals(oldArea)) {
                        // The text changes before the request. The old area captured above is what
                        // an error puts back.
                        mAreaTV.setText(newArea);

                        doModifyProfile(this, "area", newArea, new OnResponseListener<Object>() {
                            @Override
                            public void onResponse(Object jsonObj) {
                                mUser.setArea(newArea);
                            }
                        }, new OnErrorListener() {
                            @Override
                            public void onError(int code, String msg) {
                                // Restores the exact earlier area value, read before this change,
                                // instead of re-reading the user.
                                mAreaTV.setText(oldArea);
                            }
                        }, mUser);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfileEditEvent profileEditEvent) {
        if (profileEditEvent != null) {
            // Nickname wins: if an event carries both, only the nickname is shown and the slogan
            // text stays as it was.
            if (!TextUtils.isEmpty(profileEditEvent.nickname)) {
                mNicknameTV.setText(profileEditEvent.nickname);
            } else if (!TextUtils.isEmpty(profileEditEvent.slogan)) {
                mSlogonTV.setText(profileEditEvent.slogan);
            }
        }
    }
}
