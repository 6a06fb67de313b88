package mic.app.gastosdiarios.dialogs;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import mic.app.gastosdiarios.models.ModelExport;

public class DialogShare extends DialogFragment {

    public static DialogShare init(Context context) {
        return new DialogShare();
    }

    public void setFileExcelFromMovementList(Cursor cursor, int month, int year) {
    }

    public void setFileExcelFromAgenda(int month, int year, List<String[]> rows, List<ModelExport> list) {
    }

    public void setFileExcelAgendaDetail1(String date, Cursor cursor) {
    }

    public void setFileExcelAgendaDetail2(String date, List<String[]> rows, List<ModelExport> list) {
    }
}
