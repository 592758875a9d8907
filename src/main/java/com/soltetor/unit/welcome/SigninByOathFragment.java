/*
 * Fragment with QQ and Sina Weibo login buttons that completes a server sign-in from the
 * authorization result. A tap shows the progress dialog and starts OathPerformer.requestOath. The
 * outcome comes back as an OathEvent delivered to onEventMainThread on the main thread. A success
 * event (action 1) calls signinByOath, which GETs /user/signin_by_oath with the event's
 * parameters, saves the user and finishes the host activity. Error and cancel events (2 and 3)
 * only dismiss the dialog. The dialog created in onCreate is shared by every step, so it stays up
 * from the tap until the server replies or authorization ends.
 */
package com.soltetor.unit.welcome;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.widget.ProgressDialog;
import com.soltetor.unit.user.User;

import java.util.Map;

import lib.utils.Finder;
import lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 第三方授权 登陆 界面
 */
public class SigninByOathFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Created in onCreate, before any click can reach requestOath or signinByOath.
     */
    ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return onCreateView(R.layout.signin_by_oath_fragment, container, false);
    }

    /**
     * Only QQ and Weibo get buttons here, although PlatformUtil also maps Wechat.
     */
    @Override
    public void initView()
    {

        Finder.findView(mRootView, R.id.qq_view).setOnClickListener(this);

        Finder.findView(mRootView, R.id.weibo_view).setOnClickListener(this);

    }

    @Override
    protected boolean registerEventBus()
    {
        return true;
    }

    /**
     * args are the host activity's launch extras and may be null.
     */
    public static Fragment newInstance(Bundle args)
    {

        SigninByOathFragment fragment = new SigninByOathFragment();

        fragment.setArguments(args);

        return fragment;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {

        switch (v.getId()) {

            case R.id.qq_view:

                requestOath(QQ.NAME);

                break;

            case R.id.weibo_view:

                requestOath(SinaWeibo.NAME);

                break;

            default:
                break;
        }
    }

    /**
     * 发起授权登陆请求
     *
     * @param platformName ShareSDK 平台名称
     * @return void
     */
    private void requestOath(String platformName)
    {

        // The dialog opens before authorization starts and is only closed by the event handler or
        // the server reply.
        progressDialog.setTip(Finder.findString(R.string.loading));

        progressDialog.show();

        OathPerformer.requestOath(getActivity(), platformName);

    }

    /**
     * 第三方授权 登陆
     *
     * @param params
     * @return void
     */
    private void signinByOath(Map<String, String> params)
    {

        // Null params make this method do nothing.
        if (params != null) {

            // The dialog stays open; only its tip changes from loading to signing in.
            progressDialog.setTip(Finder.findString(R.string.oath_success_and_signining));

            VolleyClient.getInstance().doGet(User.class, getActivity(), false, "/user/signin_by_oath", params, new OnResponseListener<User>()
            {

                @Override
                public void onResponse(User user)
                {

                    progressDialog.dismiss();

                    UserConfig.signin(getActivity(), user);

                    // Finishes the host activity, closing the whole sign-in screen.
                    getActivity().finish();

                }
            }, new OnErrorListener()
            {

                @Override
                public void onError(int errorCode, String errorMsg)
                {

                    progressDialog.dismiss();

                    // Shows the server error, with signin_failed passed as the fallback text.
                    ToastUtils.showErrorToast(errorCode, errorMsg, Finder.findString(R.string.signin_failed));

                }
            });

        }

    }

    /**
     * 授权操作结果 事件 回调
     *
     * @param result
     * @return void
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OathEvent result)
    {

        if (result != null) {

            // Other action values, including the default 0 of an unset event, are ignored.
            switch (result.action) {

                case 1: //授权登陆成功

                    signinByOath(result.param);

                    break;

                case 2: //授权登陆失败

                    // The SDK account was already removed by OathPerformer, so only the dialog
                    // needs closing.
                    progressDialog.dismiss();

                    break;

                case 3: //授权取消

                    progressDialog.dismiss();

                    break;

            }
        }
    }
}
