import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.dorberen.platform.sdk.DorberenFactory;
import com.dorberen.platform.sdk.DorberenService;
import com.dorberen.platform.sdk.ZZActivity;
import com.dorberen.platform.sdk.ZZCallback;
import com.dorberen.platform.sdk.ZZUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;

/**
 * Does an app's part with the Dorberen SDK, against the API at the dorberen.api.url setting (the
 * stand-in in stubs/), signs a student in through the login view, validates class codes, and prints
 * each callback's status and message.
 */
@RunWith(RobolectricTestRunner.class)
public class DorberenExample {

    private static ZZCallback print(final String call) {
        return (status, message) -> System.out.println(call + " -> " + status + " " + message);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        // Robolectric runs each task when it is executed; idle() hands the results to the callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("API: " + System.getProperty("dorberen.api.url"));

        DorberenService service = DorberenFactory.getInstance(context, "example-app", print("getInstance"));
        service.start(print("start"));
        ZZUser user = service.getUser("student-1");
        user.setName("Ada");
        user.save(print("user.save"));
        ZZActivity activity = user.createActivity("quiz");
        activity.setGroupCode("CLASS4");
        activity.start(print("activity.start"));
        activity.createAction("question 1").correct(true).score(1f).duration(4000L).attempts(1)
                .save(print("action.save"));
        activity.stop(print("activity.stop"));
        HashMap<String, String> meta = new HashMap<>();
        meta.put("screen", "results");
        service.logEvent("VIEW", meta, print("logEvent"));
        service.stop(print("stop"));
        idle();

        service.dorberenLogin(print("dorberenLogin"));
        idle();
        WebView view = service.initWebView(context, (status, message) -> System.out.println("login view -> " + status + " "
                + (message instanceof ZZUser ? "user " + ((ZZUser) message).getUuid() + " " + ((ZZUser) message).getName() : message)));
        // Robolectric's WebView loads no page: hand it the redirect that the login page makes.
        view.getWebViewClient().shouldOverrideUrlLoading(view, "dorberen://login?token=" + service.getTokenId());
        idle();
        String classCode = service.getClassCode();
        System.out.println("class code -> " + classCode);
        service.validateClassCode(classCode, print("validateClassCode " + classCode));
        service.validateClassCode("CLASS5", print("validateClassCode CLASS5"));
        idle();
    }
}
