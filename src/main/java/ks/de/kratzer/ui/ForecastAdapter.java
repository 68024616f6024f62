/*
 * Shows Forecast entries in a RecyclerView, one row each: the date and time, a humidity text, and
 * a weather symbol followed by the rounded temperature. Rows are inflated from
 * R.layout.recycle_items, and each view holder sets a font from assets on its symbol text.
 * replaceForecasts swaps in a new list and tells the RecyclerView which rows were removed,
 * inserted or changed.
 */
package ks.de.kratzer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.List;

import ks.de.kratzer.R;
import ks.de.kratzer.data.Forecast;
import ks.de.kratzer.weather.WeatherStrings;

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastViewHolder> {

    /**
     * Read directly on every bind and count; replaceForecasts stores the new list reference in its
     * place.
     */
    private List<Forecast> forecasts;
    private Context context;

    public ForecastAdapter(Context context, List<Forecast> forecasts) {
        this.context = context;
        this.forecasts = forecasts;
    }

    @NonNull
    @Override
    public ForecastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, parent, false);
        return new ForecastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ForecastViewHolder holder, int position) {

        // Each shown forecast needs non-null temp, weather and date, since all three are
        // dereferenced below.
        Forecast forecast = forecasts.get(position);
        DateFormat format = DateFormat.getDateTimeInstance();

        String temp = "";
        Double t = forecast.getTemp().getTemperature();
        if (t != null) {
            // %.0f rounds to a whole number in the default locale, e.g. 21.6 becomes "22 ℃"; a
            // null temperature leaves only the unit.
            temp = String.format("%.0f", t) + " \u2103";
        } else {
            temp = " \u2103";
        }

        Resources resources = context.getResources();

        // tempText gets the humidity, formatted through the weather_humidity string; the
        // temperature is appended to the symbol text instead.
        holder.tempText.setText(String.format(resources.getString(R.string.weather_humidity), forecast.getTemp().getHumidity()));
        holder.symbolText.setText(WeatherStrings.getWeatherIcon(forecast.getWeather().getWeatherId(), 0, 0, forecast.getDate().getTime(), context, forecast.getWeather().getWeatherIcon()) + " " + temp);
        holder.dateText.setText(format.format(forecast.getDate()));
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    public void replaceForecasts(List<Forecast> newForecasts) {

        int oldSize = getItemCount();
        this.forecasts = newForecasts;
        int newSize = getItemCount();

        // Example: going from 5 rows to 3 makes the loop call notifyItemRemoved(3) for i = 3 and
        // for i = 4.
        if (newSize < oldSize) {
            for (int i = 0; i < oldSize; i++) {
                if (i >= newSize) {
                    // Each removal moves the next old row up to position newSize.
                    notifyItemRemoved(newSize);
                }
            }
        } else {
            // Going from 2 rows to 5 reports 3 rows inserted at position 2; equal sizes report an
            // empty insertion.
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        }
        // The rows that stay show the new list's entries.
        notifyItemRangeChanged(0, Math.min(oldSize, newSize));
    }

    public class ForecastViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView tempText;
        public TextView symbolText;
        Typeface typeface;

        public ForecastViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.weather_date);
            tempText = view.findViewById(R.id.weather_temp);
            // The font file is loaded again for each view holder created, and only the symbol text
            // uses it.
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), "weather.ttf");
            symbolText = view.findViewById(R.id.weather_symbol);
            symbolText.setTypeface(typeface);
        }
    }
}
