/*
 * Pairs a profile view, which supplies the uid and receives a User or an error, with a presenter
 * that starts the fetch.
 */
package com.soltetor.unit.user.profile;

import com.soltetor.app.base.IBaseView;
import com.soltetor.unit.user.User;

public interface IProfileContract {

    interface View extends IBaseView {

        String getUID();

        void onProfileSuccess(User user);

        void onProfileError(int scode, String msg);

    }

    interface Presenter {

        void getUserProfileInfoTask();

    }
}
