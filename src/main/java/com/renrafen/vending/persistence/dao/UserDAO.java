package com.renrafen.vending.persistence.dao;

import com.renrafen.vending.persistence.entity.UserRealmEntity;
import com.renrafen.vending.persistence.realm.RealmManager;
import com.renrafen.vending.util.exceptions.UserNotFoundException;

import io.realm.Realm;

/** Reads and writes the stored user. The logged-in user is the one with loggedIn set. */
public class UserDAO {

    public static boolean isUserLoggedIn() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return RealmManager.INSTANCE.getLoggedUser(realm) != null;
        }
    }

    /** The logged-in user's id, or null when nobody is logged in. */
    public static String getLoggedUserId() {
        try (Realm realm = Realm.getDefaultInstance()) {
            UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(realm);
            return user != null ? user.getUserId() : null;
        }
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public static String getUserId() {
        String userId = getLoggedUserId();
        return userId != null ? userId : "";
    }

    public static UserRealmEntity getUser(Realm realm) throws UserNotFoundException {
        UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(realm);
        if (user == null) {
            throw new UserNotFoundException();
        }
        return user;
    }
}
