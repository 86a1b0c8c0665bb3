package com.draberex.freefi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.draberex.freefi.activity.EditPersonActivity;
import com.draberex.freefi.activity.MainActivity;
import com.draberex.freefi.server.FreefiServer;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.util.SP;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

/** Profile editing, avatar upload and share from the 我的 tab. */
public class ProfileTest extends AppTest {

	/** Taps the row that opens the editor of a field and types into it. */
	static void edit(Activity a, int row, int editor, String s) {
		click(root(a), row);
		type(a, editor, s);
	}

	/**
	 * A user without a nickname edits the profile; a wrong email left in its open editor is refused,
	 * a nickname left in its open editor is saved.
	 */
	@Test
	public void editProfileSavesOpenEditors() {
		login();
		new SP(RuntimeEnvironment.getApplication()).updateLoginMessage("nickname", "");
		EditPersonActivity a = start(EditPersonActivity.class);
		edit(a, R.id.job_layout, R.id.et_job, "上海");
		pickDate(a, R.id.othername_layout, 1990, 5, 6);
		assertEquals("1990-5-6", text(root(a), R.id.birthday_text));
		edit(a, R.id.signature_layout, R.id.et_signature, "li.ming@mail.com");
		edit(a, R.id.name_layout, R.id.et_name, "小明");
		click(root(a), R.id.titlebar_right);
		waitForToast("保存成功");
		Store.User u = store.users.get(UID);
		assertEquals(Arrays.asList("小明", "li.ming@mail.com", "上海", "1990-5-6"), Arrays.asList(u.nickname, u.email, u.address, u.birthday));
		Map<String, String> sp = sp();
		assertEquals(Arrays.asList("小明", "li.ming@mail.com", "上海", "1990-5-6"),
				Arrays.asList(sp.get("nickname"), sp.get("email"), sp.get("address"), sp.get("birthday")));
		edit(a, R.id.signature_layout, R.id.et_signature, "li.ming@mail");
		click(root(a), R.id.titlebar_right);
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		assertEquals("li.ming@mail.com", store.users.get(UID).email);
	}

	/** A save that the server fails says so and closes its progress dialog. */
	@Test
	public void failedSaveSaysSo() {
		login();
		EditPersonActivity a = start(EditPersonActivity.class);
		serverFails();
		click(root(a), R.id.titlebar_right);
		waitForToast("服务异常");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The head picture → 相册 → a PNG: uploaded, stored by the server, its URL in SP, shown in the head view. */
	@Test
	public void avatarUploadFromGallery() throws Exception {
		login();
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		// an 8×8 red PNG
		Files.write(png.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4YGCAFTEMLQkA2ntMAZZ5tYQAAAAASUVORK5CYII="));
		MainActivity main = pickFromGallery(Uri.fromFile(png));
		waitForToast("上传成功");
		String url = sp().get("headurl");
		assertEquals(url, store.users.get(UID).photourl);
		assertArrayEquals(Files.readAllBytes(png.toPath()), store.files.get(url.substring(FreefiServer.BASE.length())));
		ImageView head = (ImageView) main.findViewById(R.id.headpic);
		assertEquals(4, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	/** A picture that the gallery's provider does not find shows 未获取到图片. */
	@Test
	public void avatarFromGalleryNotFound() {
		login();
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		pickFromGallery(Uri.parse("content://media/external/images/media/7"));
		assertEquals("未获取到图片", ShadowToast.getTextOfLatestToast());
	}

	/** The head picture on the 我的 tab → 相册 → the gallery hands back uri. */
	private static MainActivity pickFromGallery(Uri uri) {
		MainActivity main = myTab();
		click(root(main), R.id.headpic);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return main;
	}

	/** 推荐 opens the share board with the app's picture; the platform's answers show the app's messages. */
	@Test
	public void shareFromMyTab() {
		ShareAction.opened = null;
		MainActivity main = myTab();
		click(root(main), R.id.recommend);
		ShareAction s = ShareAction.opened;
		assertEquals(R.drawable.butterfly, s.media.resId);
		assertEquals(4, s.list.length);
		s.callback.onResult(SHARE_MEDIA.WEIXIN);
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
		s.callback.onError(SHARE_MEDIA.QQ, new RuntimeException());
		assertEquals("QQ 分享失败啦", ShadowToast.getTextOfLatestToast());
	}
}
