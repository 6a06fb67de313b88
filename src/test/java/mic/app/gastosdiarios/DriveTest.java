package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.google.DriveV3;
import stubs.server.DriveHandler;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    @Test
    public void uploadCreatesFolderAndFile() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityMain main = TestApp.start();
        File source = new File(main.getCacheDir(), "database.sqlite");
        Files.copy(main.getDatabasePath("database").toPath(), source.toPath());
        Intent intent = new Intent(main, DriveV3.class).putExtra("drive_action", 0)
                .putExtra("file_drive", "database.sqlite").putExtra("file_path", source.getPath());
        DriveV3 drive = Robolectric.buildActivity(DriveV3.class, intent).setup().get();
        signIn(drive);
        TextView message = drive.findViewById(R.id.textMessage);
        ServerRule.idleUntil(() -> message.getText().toString().equals(main.getString(R.string.message_file_uploaded)));
        System.out.println("MESSAGE " + message.getText());
        assertTrue(ServerRule.idleUntil(() -> message.getText().toString().equals(main.getString(R.string.message_file_uploaded))));
        DriveHandler handler = server.server.handler("/drive/");
        List<DriveHandler.Item> root = handler.list(null);
        assertEquals(1, root.size());
        assertEquals(main.getString(R.string.app_name), root.get(0).name);
        List<DriveHandler.Item> files = handler.list(root.get(0).id);
        assertEquals("database.sqlite", files.get(0).name);
        assertEquals(source.length(), files.get(0).content.length);
    }

    private static void signIn(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }
}
