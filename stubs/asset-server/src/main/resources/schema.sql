-- Stand-in for the asset server's database: only the tables, columns and dictionary rows that jobs use.

-- core: the data dictionary (issue 4)

-- psdi.app.po (issue 4)

-- pm, labor, measurement, location, meter, asset, catalog, kpi, bim (issue 5)

-- work orders and calendar (issue 6)

-- communication templates (issue 7)

-- menu model and integrity checks (issue 8)

-- web-client session (issue 9)

-- web-client beans (issue 10)

-- data migration, interface tables, oslc (issue 11)
