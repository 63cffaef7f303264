package su.lanleto.maxgroup.supervisor.activities.customList;

/**
 * Column header text, a relative weight and a fixed width; width 0 means unset.
 */
public class ColumnData {

	//Текст
	public String title;
	//Весовой и фиксированный коэффициент
	public float weight;
	public int width = 0;
}
