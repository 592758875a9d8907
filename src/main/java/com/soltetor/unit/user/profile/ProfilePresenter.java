/*
 * Connects a profile view to ProfileModel. Each getUserProfileInfoTask call reads the context and
 * uid from the view at that moment, then sends the model's result to onProfileSuccess or its error
 * code and message to onProfileError.
 */
package com.soltetor.unit.user.profile;

import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.unit.user.User;

public class ProfilePresenter implements IProfileContract.Presenter {

    private IProfileContract.View view;
    private IProfileModel model;

    public ProfilePresenter(IProfileContract.View iProfileView) {
        view = iProfileView;
        // The model is always the network-backed ProfileModel; no other model can be passed in.
        model = new ProfileModel();
    }

    @Override
    public void getUserProfileInfoTask() {
        model.doGetProfileInfo(view.getContext(), view.getUID(), new OnResponseListener<User>() {
            @Override
            public void onResponse(User user) {
                view.onProfileSuccess(user);
            }
        }, new OnErrorListener() {
            @Override
            public void onError(int scode, String msg) {
                view.onProfileError(scode, msg);
            }
        });
    }

}
