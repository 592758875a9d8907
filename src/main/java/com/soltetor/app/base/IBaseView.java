/*
 * Lets code reach a view's Context through this interface alone.
 */
package com.soltetor.app.base;

import android.content.Context;

public interface IBaseView {

    Context getContext();

}
