package com.obrevan.shiju.httpInvokeItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.common.AuthorizationFailedListener;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.MD5;
import android.common.configuration.Configuration;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeContext;
import android.common.http.HttpInvokeType;

import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.album.OnUploadStatusListener;
import com.obrevan.shiju.album.UploadFile;
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.imagehub.ImageScaleType;
import com.obrevan.shiju.utils.AppConfige;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The invoke items against the stand-in server, on engines built as ShiJuApplicaton builds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendJobsTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    private static int phones;
    private final HttpEngine global = new HttpEngine(AppConfige.BASE_URL, "", null);
    private final List<HttpInvokeContext> authorizationFailures = new ArrayList<HttpInvokeContext>();

    @Before
    public void init() {
        Configuration.initialize(RuntimeEnvironment.getApplication());
        PreferencesUtils.init(RuntimeEnvironment.getApplication());
        HttpCacheDb.init(RuntimeEnvironment.getApplication());
    }

    private HttpEngine accessTokenEngine() {
        return new HttpEngine(AppConfige.BASE_URL, PreferencesUtils.getAccessToken(), new AuthorizationFailedListener() {
            @Override
            public void onAuthorizationFailed(HttpEngine engine, HttpInvokeContext context) {
                authorizationFailures.add(context);
            }
        });
    }

    private static HttpInvokeWrapper.Result invoke(HttpEngine engine, HttpInvokeWrapper item) {
        engine.invoke(item, HttpInvokeType.SERVER_ONLY);
        return item.getOutput();
    }

    /** Signs up a new phone number with the SMS code the server made, as the register screen does. */
    private String signUp() {
        String phone = "1380000" + (1000 + ++phones);
        assertEquals(0, invoke(global, new GetVerificationCodeInvokeItem(phone, 0)).code);
        String code = stub.server().smsCode(phone);
        assertEquals(0, invoke(global, new VerificationCodeInvokeItem(phone, code)).code);
        assertEquals(0, invoke(global, new RegisterInvokeItem(phone, "secret", code)).code);
        return phone;
    }

    @Test
    public void signUpThenSignInAndUseTheToken() {
        String phone = signUp();
        Guid id = PreferencesUtils.getUserId();
        assertEquals(LoginInvokeItem.ACCOUT_PASS_NOT_MATCH, invoke(global, new LoginInvokeItem(phone, "wrong")).code);
        assertEquals(LoginInvokeItem.ACCOUNT_NOT_EXIT, invoke(global, new LoginInvokeItem("13999990000", "secret")).code);
        PreferencesUtils.setAccessToken("");
        assertEquals(0, invoke(global, new LoginInvokeItem(phone, "secret")).code);
        User user = (User) invoke(accessTokenEngine(), new GetUserDetailInvokeItem()).get("object");
        assertEquals(id, user.getId());
        assertEquals(phone, user.getPhoneNumber());

        PreferencesUtils.setAccessToken("stale");
        GetUserDetailInvokeItem item = new GetUserDetailInvokeItem();
        accessTokenEngine().invoke(item, HttpInvokeType.SERVER_ONLY);
        assertEquals(401, item.getStatusCode());
        assertSame(item, authorizationFailures.get(0).item);
        assertNull(item.getResultObject());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCreatedPartyShowsInTheTimeAxisAndInItsDetails() {
        signUp();
        long begin = new GregorianCalendar(2030, 4, 1, 10, 30).getTimeInMillis();
        Guid image = Guid.parse(MD5.calculateMD5(new byte[] {1, 2, 3}));
        CreateParty create = new CreateParty();
        create.setTitle("爬山");
        create.setKind("3");
        create.setBeginTime(begin);
        create.setEndTime(begin + 7200000);
        create.setImages(image);
        HttpEngine engine = accessTokenEngine();
        assertEquals(0, invoke(engine, new CreatePartyInvokeItem(create)).code);

        List<Party> axis = (List<Party>) invoke(engine, new GetParticpantPartyListInvoteItem(begin, false, 0)).get("object_list");
        assertEquals(1, axis.size());
        Party party = (Party) invoke(engine, new GetPartyDetailsInvoteItem(axis.get(0).getId())).get("object");
        assertEquals("爬山", party.getTitle());
        assertEquals(PreferencesUtils.getUserId(), party.getCreatorUser().getId());
        assertEquals(begin, DateTimeUtility.convertUtcToLocal(party.getBeginTime()).getTime());
        assertEquals(Arrays.asList(image), party.getImages());
    }

    @Test
    public void anUploadedImageIsShownAtTheAskedSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        final Guid[] uploaded = new Guid[1];
        UploadFile.initialize(AppConfige.BASE_IMAGE_HUB_URL);
        new UploadFile(png.toByteArray(), new OnUploadStatusListener() {
            @Override
            public void uploadCompleted(boolean success, Guid fileMD5Id) {
                uploaded[0] = fileMD5Id;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; uploaded[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Guid.parse(MD5.calculateMD5(png.toByteArray())), uploaded[0]);
        BufferedImage shown = ImageIO.read(new URL(ImageHubService.getInstance().getImageUrl(uploaded[0],
                ImageScaleType.FITINSIDE, 20, 20, "png")));
        assertEquals(20, shown.getWidth());
        assertEquals(10, shown.getHeight());
    }
}
