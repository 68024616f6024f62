/*
 * Declares the forecast store: insert saves one Forecast, and loadAll returns every stored one.
 */
package ks.de.kratzer.data;

import java.util.List;

public interface ForecastDao {

    public void insert(Forecast forecast);

    public List<Forecast> loadAll();
}
