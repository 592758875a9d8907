/*
 * Carries the one profile field just saved; the other field stays null.
 */
package com.soltetor.unit.user.profile.personal;

public class ProfileEditEvent {

    public String nickname;//昵称
    public String slogan;//说明
}
