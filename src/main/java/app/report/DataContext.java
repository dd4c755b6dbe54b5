package app.report;

/**
 * The data binding a chart part's values are evaluated in (the report's rows and variables).
 * The URF model only passes it through to the chart value classes.
 */
public class DataContext
{
}
