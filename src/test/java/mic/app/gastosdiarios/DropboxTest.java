package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import com.dropbox.core.android.AuthActivity;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import stubs.server.DropboxHandler;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    @Test
    public void uploadThenList() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityMain main = TestApp.start();
        File source = new File(main.getCacheDir(), "database_2024-01-01.sqlite");
        Files.copy(main.getDatabasePath("database").toPath(), source.toPath());
        Intent intent = new Intent(main, DropboxV2.class).putExtra("dropbox_action", 0)
                .putExtra("file_dropbox", source.getName()).putExtra("file_path", source.getPath());
        ActivityController<DropboxV2> controller = Robolectric.buildActivity(DropboxV2.class, intent).setup();
        signIn(controller);
        TextView message = controller.get().findViewById(R.id.textMessage);
        ServerRule.idleUntil(() -> message.getText().toString().equals(main.getString(R.string.message_file_uploaded)));
        System.out.println("MESSAGE " + message.getText());
        DropboxHandler handler = server.server.handler("/dropbox/");
        assertEquals(source.length(), new File(handler.getRoot(), source.getName()).length());

        intent = new Intent(main, DropboxV2.class).putExtra("dropbox_action", 2);
        DropboxV2 list = Robolectric.buildActivity(DropboxV2.class, intent).setup().get();
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listBackups) != null));
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        assertEquals(1, listView.getCount());
    }

    private static void signIn(ActivityController<DropboxV2> controller) {
        Intent auth = shadowOf(controller.get()).getNextStartedActivity();
        Robolectric.buildActivity(AuthActivity.class, auth).setup();
        controller.pause().resume();
    }
}
