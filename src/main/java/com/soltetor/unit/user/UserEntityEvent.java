/*
 * Wraps a User in an event object; newInstance just calls the constructor.
 */
package com.soltetor.unit.user;

public class UserEntityEvent {
    public User user;

    public UserEntityEvent(User user) {
        this.user = user;
    }

    public static UserEntityEvent newInstance(User user) {
        return new UserEntityEvent(user);
    }
}
