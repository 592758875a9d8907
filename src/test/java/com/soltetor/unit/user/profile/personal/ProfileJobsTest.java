/*
 * Checks the signed-in user's own profile: the Me tab of home, the details screen with its edit
 * screen, list dialogs and number pickers, the area pickers, avatar upload from the gallery or the
 * camera, and favourites. It also checks two plain helpers, the position names and the area plist
 * parser. Most tests sign a seed user in or sign a new user up, drive real activities under
 * Robolectric, and then read both the screen and the server's copy of the profile, so each change
 * is checked everywhere it lands. Several tests stop the server to see that failures put values
 * back, close dialogs or leave home running. Native graphics mode makes bitmaps really encode and
 * decode for the avatar checks.
 */
package com.soltetor.unit.user.profile.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soltetor.AppTestBase;
import com.soltetor.R;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.utils.PositionUtils;
import com.soltetor.unit.area.AreaParser;
import com.soltetor.unit.area.CityActivity;
import com.soltetor.unit.area.Province;
import com.soltetor.unit.area.ProvinceActivity;
import com.soltetor.unit.focus.Focus;
import com.soltetor.unit.focus.FocusDetailsActivity;
import com.soltetor.unit.home.HomeActivity;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.favorites.FavoriteActivity;
import com.soltetor.unit.welcome.SignInActivity;

import lib.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The "Me" tab, profile edits (nickname, slogan, dialogs, area, avatar), favourites; their rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)     // real pictures for the avatar
public class ProfileJobsTest extends AppTestBase {

    /** Signs a seed user (password 123456) in on the server and stores it as the app's user. */
    private String signIn(String email) {
        // The password goes as its MD5 digest; the token returned is read back from the stored
        // user, so callers can send it with direct server calls.
        JsonObject reply = post("/user/signin", "email=" + email + "&pwd=" + lib.utils.SecurityUtils.getMD5Str("123456"));
        UserConfig.setCurrentUser(new Gson().fromJson(reply.get("data"), User.class));
        return UserConfig.getToken();
    }

    private JsonObject serverUser(String uid) {
        // Reads a user's profile as the server holds it; the form carries only the uid.
        return post("/user/profile/details", "uid=" + uid).getAsJsonObject("data");
    }

    private static ProfileDetailsActivity details() {
        // Built fresh on each call, so it shows whatever current user is stored at that moment.
        return Robolectric.buildActivity(ProfileDetailsActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row, then the given item of the list dialog it shows. */
    private static void choose(Activity a, int row, int item) {
        // The row's tap must show its dialog synchronously, because the latest dialog is read at
        // once; the item index serves as both position and id.
        a.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** Taps a row, sets the number picker of the dialog it shows and confirms. */
    private static AlertDialog pickNumber(Activity a, int row, int value) {
        // The dialog comes back to the caller, which can then read its unit label.
        a.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the confirm's effects reach the screen before
        // the caller checks the text.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static View meTab(HomeActivity home) {
        ((ViewGroup) home.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
        // The scroll view exists only after the tab click has built the Me page, so the lookup
        // polls.
        waitUntil(() -> home.findViewById(R.id.ptr_scrollview) != null);
        return home.findViewById(R.id.ptr_scrollview);
    }

    @Test
    public void meTabShowsTheSigninTipThenTheProfile() {
        // No user is stored, so the tip shows and tapping the personal info leads to sign-in.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View me = meTab(home);
        assertEquals(View.VISIBLE, me.findViewById(R.id.unsignined_tv).getVisibility());
        me.findViewById(R.id.personal_info_view).performClick();
        assertTrue(next(home) instanceof SignInActivity);

        // Changed on the server after the app stored the user: the tab shows the server's profile
        String token = signIn("coach@example.com");
        // Gender 2 sent here appears as "女" on the details screen below, so that screen reads the
        // refreshed user and not the one stored at sign-in.
        post("/user/profile/modify", "uid=1&token=" + token + "&gender=2&age=" + enc("23-26岁"));
        HomeActivity home2 = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View me2 = meTab(home2);
        waitUntil(() -> texts(me2).contains("23-26岁"));
        assertTrue(texts(me2).toString(), texts(me2).containsAll(List.of("老王教练", "控球后卫", "广东 广州")));
        assertEquals(View.GONE, me2.findViewById(R.id.unsignined_tv).getVisibility());
        assertEquals(token, UserConfig.getToken());     // kept in the stored user

        me2.findViewById(R.id.personal_info_view).performClick();
        ProfileDetailsActivity details = next(home2);
        assertEquals("女", text(details, R.id.gender_tv));
        assertEquals("182cm", text(details, R.id.height_tv));
    }

    @Test
    public void editNickname() {
        signIn("lin@example.com");
        ProfileDetailsActivity details = details();
        details.findViewById(R.id.nickname_item).performClick();
        ProfileEditActivity edit = next(details);
        // The edit field opens filled with the current nickname.
        EditText field = edit.findViewById(R.id.content_et);
        assertEquals("小林", field.getText().toString());

        // An empty nickname goes to the server, which refuses it; the screen stays open
        field.setText("");
        edit.findViewById(R.id.save_btn).performClick();
        waitUntil(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        field.setText("林中锋加油林中锋加油林中锋加油林中锋");     // 18 characters, 16 kept
        edit.findViewById(R.id.save_btn).performClick();
        waitUntil(edit::isFinishing);
        // The shortened nickname lands in three places: the details row, the server and the stored
        // user.
        assertEquals("林中锋加油林中锋加油林中锋加油林", text(details, R.id.nickname_tv));
        assertEquals("林中锋加油林中锋加油林中锋加油林", serverUser("2").get("nickname").getAsString());
        assertEquals("林中锋加油林中锋加油林中锋加油林", UserConfig.getCurrentUser().getNickname());
    }

    @Test
    public void dialogsChangeGenderAgePositionAndMeasures() {
        // A new user has nothing filled, so the rows start as "未填写".
        String uid = signUp("阿杰").getId();
        ProfileDetailsActivity details = details();
        assertEquals("未填写", text(details, R.id.gender_tv));
        // Items are zero-based; gender item 1 is stored as 2 and position item 4 as 5 ("中锋"),
        // while age item 2 is sent as the text "23-26岁".
        choose(details, R.id.gender_item, 1);
        choose(details, R.id.age_item, 2);
        choose(details, R.id.position_item, 4);
        assertEquals("女", text(details, R.id.gender_tv));
        assertEquals("中锋", text(details, R.id.position_tv));
        // The updates return asynchronously; this waits on the position, then reads the other two.
        waitUntil(() -> serverUser(uid).get("position").getAsInt() == 5);
        assertEquals(2, serverUser(uid).get("gender").getAsInt());
        assertEquals("23-26岁", serverUser(uid).get("age").getAsString());

        // Height reaches the server and the screen with "cm" appended, while the uniform number
        // stays a bare number.
        AlertDialog height = pickNumber(details, R.id.height_item, 186);
        assertEquals("cm", ((TextView) height.findViewById(R.id.unit_tv)).getText().toString());
        pickNumber(details, R.id.uniform_number_item, 23);
        assertEquals("186cm", text(details, R.id.height_tv));
        assertEquals("23", text(details, R.id.uniform_number_tv));
        waitUntil(() -> serverUser(uid).has("uniform_number"));
        assertEquals("186cm", serverUser(uid).get("height").getAsString());
        assertEquals("23", serverUser(uid).get("uniform_number").getAsString());
    }

    @Test
    public void rejectedChangesShowTheStoredValues() {
        signIn("coach@example.com");         // male, point guard, 35
        ProfileDetailsActivity details = details();
        // The server stops after the screen is built, so each choice shows at once and then goes
        // back to the stored value when its request fails.
        server.stop();
        choose(details, R.id.position_item, 2);
        assertEquals("小前锋", text(details, R.id.position_tv));
        waitUntil(() -> "控球后卫".equals(text(details, R.id.position_tv)));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        choose(details, R.id.gender_item, 1);
        choose(details, R.id.age_item, 0);
        waitUntil(() -> "男".equals(text(details, R.id.gender_tv)) && "35".equals(text(details, R.id.age_tv)));
        // The stored user keeps position 1 after the refused change.
        assertEquals(1, UserConfig.getCurrentUser().getPosition());
        pickNumber(details, R.id.height_item, 186);
        waitUntil(() -> "182cm".equals(text(details, R.id.height_tv)));
    }

    @Test
    public void refusedOrSignedOutAvatarSaveClosesTheUploadingDialog() throws Exception {
        signIn("coach@example.com");
        String avatar = serverUser("1").get("avatar_url").getAsString();
        User user = UserConfig.getCurrentUser();
        user.setToken("expired");       // the upload needs no sign-in; the profile change is refused
        UserConfig.setCurrentUser(user);
        // With storage mounted and the write permission already granted, the gallery choice goes
        // straight to the pick intent without asking.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileDetailsActivity details = details();
        File picture = writePicture(new File(details.getCacheDir(), "gallery.jpg"), Color.RED);
        // The first round sends the refused token and the second runs signed out; in both, the
        // uploading dialog must close.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            choose(details, R.id.avatar_item, 0);
            Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
            // Returning the file as the gallery's result starts the crop and upload, which shows
            // the uploading dialog.
            shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            Dialog uploading = ShadowDialog.getLatestDialog();
            assertTrue(uploading.isShowing());
            waitUntil(() -> !uploading.isShowing());
            UserConfig.clear();      // then signed out: nothing is sent
        }
        // Neither round changed the avatar the server holds.
        assertEquals(avatar, serverUser("1").get("avatar_url").getAsString());
    }

    @Test
    public void areaFromTheListOrTheLocation() {
        String uid = signUp("小周").getId();
        // Granted before the province screen opens, so its header can fill in from the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ProfileDetailsActivity details = details();
        details.findViewById(R.id.area_item).performClick();
        ProvinceActivity provinces = next(details);
        ListView list = provinces.findViewById(R.id.listview);
        int row = 1;    // after the location header
        // The row is found by its item, so the test does not depend on the plist's order.
        while (!"广东省".equals(list.getItemAtPosition(row))) {
            row++;
        }
        list.performItemClick(null, row, row);
        CityActivity cities = next(provinces);
        ((ListView) cities.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Choosing a city closes both pickers and sets the area to "province city".
        assertTrue(cities.isFinishing() && provinces.isFinishing());
        assertEquals("广东省 广州市", text(details, R.id.area_tv));
        waitUntil(() -> serverUser(uid).has("area"));
        assertEquals("广东省 广州市", serverUser(uid).get("area").getAsString());

        // The location stand-in reports 广东省 深圳市; the header drops each name's last character
        details.findViewById(R.id.area_item).performClick();
        ProvinceActivity located = next(details);
        // The header fills in only once the location arrives, so this polls.
        waitUntil(() -> "广东 深圳".equals(text(located, R.id.location_tv)));
        located.findViewById(R.id.location_item).performClick();
        assertTrue(located.isFinishing());
        assertEquals("广东 深圳", text(details, R.id.area_tv));
        waitUntil(() -> "广东 深圳".equals(serverUser(uid).get("area").getAsString()));
    }

    /** A picture the test writes, as the gallery or the camera app would. */
    private static File writePicture(File file, int color) throws Exception {
        // A single colour at 640x480 lets the centre pixel show which picture was uploaded after
        // cropping and scaling.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates the folder for paths such as the camera's output, which may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The avatar the server stores for the user once it differs from before, decoded. */
    private Bitmap storedAvatar(String uid, String before) throws Exception {
        // Polls until avatar_url is present and differs from before; a new user passes "" as
        // before.
        waitUntil(() -> serverUser(uid).has("avatar_url") && !serverUser(uid).get("avatar_url").getAsString().equals(before));
        String url = serverUser(uid).get("avatar_url").getAsString();
        // Uploaded files are served from the server's base URL with "/soltetor" replaced by
        // "/files/".
        assertTrue(url, url.startsWith(server.baseUrl().replace("/soltetor", "/files/")));
        try (InputStream in = new URL(url).openStream()) {
            byte[] bytes = in.readAllBytes();
            // The uploaded file is at most 100 KiB, that is 102400 bytes.
            assertTrue(bytes.length <= 100 * 1024);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The crop gives a 200x200 square, so (100, 100) is its centre.
            assertEquals(200, bitmap.getWidth());
            assertEquals(200, bitmap.getHeight());
            return bitmap;
        }
    }

    @Test
    public void avatarFromTheGalleryOrTheCameraIsCroppedAndUploaded() throws Exception {
        String uid = signUp("阿亮").getId();
        ProfileDetailsActivity details = details();
        ShadowActivity shadow = shadowOf(details);

        // No storage mounted: the pick stops with a toast
        choose(details, R.id.avatar_item, 0);
        waitUntil(() -> "没有SD卡，无法保存图片".equals(ShadowToast.getTextOfLatestToast()));
        // Without storage, no activity is started.
        assertNull(shadow.getNextStartedActivity());

        // The gallery waits for the storage permission
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        choose(details, R.id.avatar_item, 0);
        // The request is only recorded, so the test grants the permission and calls
        // onRequestPermissionsResult itself to resume the pick.
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(ask.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        details.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = writePicture(new File(details.getCacheDir(), "gallery.jpg"), Color.RED);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Dialog uploading = ShadowDialog.getLatestDialog();
        // The red picture's centre pixel must stay above 200 in red after crop and compression.
        assertTrue(Color.red(storedAvatar(uid, "").getPixel(100, 100)) > 200);
        waitUntil(() -> !uploading.isShowing());

        // The camera writes into the file named in its intent
        String first = serverUser(uid).get("avatar_url").getAsString();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose(details, R.id.avatar_item, 1);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes a blue picture
        // there and returns RESULT_OK with no data, as a camera app would.
        writePicture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        // Waiting for a URL different from the first keeps the gallery upload from passing as the
        // camera's.
        assertTrue(Color.blue(storedAvatar(uid, first).getPixel(100, 100)) > 200);
    }

    @Test
    public void favouritesListTheNewsAndOpenTheirLinks() {
        // Built while signed out, so favourites only shows the toast.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View me = meTab(home);
        me.findViewById(R.id.favorite_item).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());

        String token = signIn("coach@example.com");
        me.findViewById(R.id.favorite_item).performClick();
        FavoriteActivity none = next(home);
        waitUntil(() -> screen(none).contains("暂无数据"));

        // Saved in the order 122, 125, 123; the list shows newest first, so 123, 125, 122.
        for (String id : new String[]{"122", "125", "123"}) {
            post("/focus/fav", "uid=1&token=" + token + "&focus_id=" + id);
        }
        me.findViewById(R.id.favorite_item).performClick();
        FavoriteActivity favourites = next(home);
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.listview)).getRefreshableView();
        // Four children: the pull header and three rows.
        waitUntil(() -> list.getChildCount() == 4);     // the pull header, then newest first
        assertEquals("每周三练：提升弹跳的五个动作", texts(list.getChildAt(1)).get(0));
        assertEquals("夏季联赛首轮战报：新秀后卫砍下28分", texts(list.getChildAt(2)).get(0));
        // Row 2 is news 125, the second newest.
        list.getChildAt(2).performClick();
        FocusDetailsActivity news = next(favourites);
        assertEquals("125", ((Focus) news.getIntent().getSerializableExtra(Focus.class.getSimpleName())).getId());
    }

    @Test
    public void positionAndGenderCodes() {
        // Codes outside 1 to 5 give an empty name; 0 and 6 are the edges.
        assertEquals("", PositionUtils.getName(0));
        assertEquals("控球后卫", PositionUtils.getName(1));
        assertEquals("中锋", PositionUtils.getName(5));
        assertEquals("", PositionUtils.getName(6));
        // Gender 0 with position -1 shows "未填写" in both rows; 1 and 3 map to the names given.
        String[][] shown = {{"未填写", "未填写"}, {"男", "控球后卫"}, {"女", "小前锋"}};
        for (int gender = 0; gender <= 2; gender++) {
            User user = new User();
            user.setGender(gender);
            user.setPosition(gender * 2 - 1);     // -1, 1, 3
            UserConfig.setCurrentUser(user);
            ProfileDetailsActivity details = details();
            assertEquals(shown[gender][0], text(details, R.id.gender_tv));
            assertEquals(shown[gender][1], text(details, R.id.position_tv));
        }
    }

    @Test
    public void plistGivesEachProvinceWithItsCities() throws Exception {
        // Counts come from the raw XML: each "<dict>" opens one province and each "<string>" holds
        // one name, of a province or a city. Splitting on a tag gives one piece more than its
        // count, hence the minus one.
        List<Province> provinces = AreaParser.getProvincesList(RuntimeEnvironment.getApplication());
        String raw;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("addr.plist")) {
            raw = new String(in.readAllBytes(), "UTF-8");
        }
        assertEquals(raw.split("<dict>").length - 1, provinces.size());
        int names = 0;
        for (Province p : provinces) {
            assertFalse(p.name.isEmpty());
            names += 1 + p.cities.size();
        }
        assertEquals(raw.split("<string>").length - 1, names);
        // The fixed entries check the parse order: the first province has one city, and the fifth
        // lists 东莞市 fourth.
        assertEquals("北京市", provinces.get(0).name);
        assertEquals(1, provinces.get(0).cities.size());
        assertEquals("广东省", provinces.get(4).name);
        assertEquals("东莞市", provinces.get(4).cities.get(3).name);
    }

    @Test
    public void homeResumedSignedInWithTheServerStoppedDoesNotCrash() throws Exception {
        signIn("coach@example.com");
        // Reflection reads the private queue of the VolleyClient instance, so a listener can count
        // finished count requests whether they failed or not.
        Field field = VolleyClient.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(VolleyClient.getInstance());
        AtomicInteger failed = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> listener = r -> {
            if (r.getUrl().contains("/message/new_count")) {
                failed.incrementAndGet();
            }
        };
        queue.addRequestFinishedListener(listener);
        try {
            server.stop();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            View me = meTab(home);      // its Messages page asks as well
            // At least two: one from home and one from the Messages page built with the Me tab.
            waitUntil(() -> failed.get() >= 2);
            assertFalse(home.isFinishing());
            // Failed count requests leave the red dot hidden.
            assertEquals(View.GONE, home.findViewById(R.id.little_red_dot_view).getVisibility());
            assertTrue(texts(me).contains("老王教练"));
        } finally {
            // Removes the listener so later tests on the same queue are not counted.
            queue.removeRequestFinishedListener(listener);
        }
    }

    @Test
    public void meTabShowsItsPagesAfterHomeIsRecreated() {
        signIn("coach@example.com");
        // Opens the Me tab, then switches back to the first tab before recreating, so the rebuilt
        // home starts away from the Me tab.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        meTab(controller.get());
        ((ViewGroup) controller.get().findViewById(android.R.id.tabs)).getChildAt(0).performClick();
        controller.recreate();      // e.g. rotated on the first tab: the pages come back with the Me tab
        View me = meTab(controller.get());
        waitUntil(() -> texts(me).contains("老王教练"));
        // isShown proves the page is attached and visible, not merely found.
        assertTrue(me.isShown());
    }
}
