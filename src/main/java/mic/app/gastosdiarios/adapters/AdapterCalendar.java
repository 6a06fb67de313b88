package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import mic.app.gastosdiarios.models.ModelCalendar;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

public class AdapterCalendar extends ArrayAdapter<ModelCalendar> {

    public AdapterCalendar(Context context, Functions functions, Currency currency, List<ModelCalendar> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
