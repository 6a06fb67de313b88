package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import mic.app.gastosdiarios.models.ModelFileBackup;

public class AdapterFileBackup extends ArrayAdapter<ModelFileBackup> {

    public AdapterFileBackup(Context context, List<ModelFileBackup> list, int type) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
