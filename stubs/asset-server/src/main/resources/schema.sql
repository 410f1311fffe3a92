-- Stand-in for the asset server's database: only the tables, columns and dictionary rows that this project uses.

-- core: the data dictionary
-- An object is its table; maxobject names its set or record class, maxattribute its field classes and the attributes that are not columns.
-- Column types give the attribute types; a smallint column (0/1) is a yes/no attribute.
create table maxobject(objectname varchar(30) primary key, classname varchar(200), entityname varchar(30), uniquecolumn varchar(30));
create table maxattribute(objectname varchar(30), attributename varchar(50), maxtype varchar(10), length int, scale int, classname varchar(200), required int default 0, title varchar(100), defaultvalue varchar(100), primary key (objectname, attributename));
create table maxrelationship(name varchar(50), parent varchar(30), child varchar(30), whereclause varchar(2000), primary key (name, parent));
create table synonymdomain(domainid varchar(30), value varchar(30), maxvalue varchar(30), defaults int default 0, description varchar(100), orgid varchar(8), siteid varchar(8));
create table maxmessages(msggroup varchar(30), msgkey varchar(50), value varchar(500), primary key (msggroup, msgkey));
create table maxvars(varname varchar(30), varvalue varchar(200), orgid varchar(8), siteid varchar(8));
create table maxpropvalue(propname varchar(100) primary key, propvalue varchar(500));
create table maxservice(servicename varchar(30) primary key, classname varchar(200));
create table maxuser(maxuserid bigint primary key, userid varchar(30), loginid varchar(50), personid varchar(30), status varchar(20), defsite varchar(8));
create sequence maxseq start with 1000;
insert into maxuser(maxuserid, userid, loginid, personid, status) values (1, 'ADMIN', 'admin', 'ADMIN', 'ACTIVE');

-- psdi.app.po
create table budget(budgetid bigint primary key, budgetnum varchar(20), orgid varchar(8), siteid varchar(8), description varchar(100), status varchar(20), supervisor varchar(30), year int, financialperiod varchar(10), calcstart date, calcend date);
create table budgetline(budgetlineid bigint primary key, budgetnum varchar(20), orgid varchar(8), siteid varchar(8), budgetcode varchar(30), description varchar(100),
  budintlabhrs decimal(15,2), budoutlabhrs decimal(15,2), budtotlabhrs decimal(15,2), budintlabcost decimal(15,2), budoutlabcost decimal(15,2), budtotlabcost decimal(15,2),
  budstomatcost decimal(15,2), buddirmatcost decimal(15,2), budtotmatcost decimal(15,2), budservcost decimal(15,2), budtoolcost decimal(15,2), budtotcost decimal(15,2),
  estintlabhrs decimal(15,2), estoutlabhrs decimal(15,2), esttotlabhrs decimal(15,2), estintlabcost decimal(15,2), estoutlabcost decimal(15,2), esttotlabcost decimal(15,2),
  eststomatcost decimal(15,2), estdirmatcost decimal(15,2), esttotmatcost decimal(15,2), estservcost decimal(15,2), esttoolcost decimal(15,2), esttotcost decimal(15,2),
  actintlabhrs decimal(15,2), actoutlabhrs decimal(15,2), acttotlabhrs decimal(15,2), actintlabcost decimal(15,2), actoutlabcost decimal(15,2), acttotlabcost decimal(15,2),
  actstomatcost decimal(15,2), actdirmatcost decimal(15,2), acttotmatcost decimal(15,2), actservcost decimal(15,2), acttoolcost decimal(15,2), acttotcost decimal(15,2),
  appintlabhrs decimal(15,2), appoutlabhrs decimal(15,2), apptotlabhrs decimal(15,2), appintlabcost decimal(15,2), appoutlabcost decimal(15,2), apptotlabcost decimal(15,2),
  appstomatcost decimal(15,2), appdirmatcost decimal(15,2), apptotmatcost decimal(15,2), appservcost decimal(15,2), apptoolcost decimal(15,2), apptotcost decimal(15,2),
  appintlabpct decimal(15,2), appoutlabpct decimal(15,2), apptotlabpct decimal(15,2), appstomatpct decimal(15,2), appdirmatpct decimal(15,2), apptotmatpct decimal(15,2),
  appservpct decimal(15,2), apptoolpct decimal(15,2), apptotpct decimal(15,2), actintlabpct decimal(15,2), actoutlabpct decimal(15,2), acttotlabpct decimal(15,2),
  actstomatpct decimal(15,2), actdirmatpct decimal(15,2), acttotmatpct decimal(15,2), actservpct decimal(15,2), acttoolpct decimal(15,2), acttotpct decimal(15,2));
create table budgetanalysisaxis(budgetanalysisaxisid bigint primary key, budgetanalysisaxisnum varchar(20), orgid varchar(8), objectname varchar(30), attributename varchar(50), descattributename varchar(50));
create table budgetanalysisaxisnumber(budgetanalysisaxisnumberid bigint primary key, budgetnum varchar(20), orgid varchar(8), siteid varchar(8), budgetanalysisaxisnum varchar(20), sequence int, condition varchar(500));
create table budgetflag(budgetflagid bigint primary key, budgetid bigint, budgetruleid bigint, budgetlineid bigint, transactionobject varchar(30), transactionid bigint, transactionrowstamp varchar(40), transactionamount decimal(15,2));
create table budgetrule(budgetruleid bigint primary key, budgetrulenum varchar(20), orgid varchar(8), description varchar(100), objectname varchar(30), whereclause varchar(1000), dateattribute varchar(50));
create table budgetruleproc(budgetruleprocid bigint primary key, budgetnum varchar(20), orgid varchar(8), budgetrulenum varchar(20), sqlexample varchar(2000));
create table financialperiods(financialperiodsid bigint primary key, financialperiod varchar(10), orgid varchar(8), periodstart date, periodend date);
create table person(personuid bigint primary key, personid varchar(30), displayname varchar(100), status varchar(20));
create table po(poid bigint primary key, ponum varchar(20), revisionnum int, siteid varchar(8), orgid varchar(8), status varchar(20), description varchar(100), orderdate timestamp, totalcost decimal(15,2));
create table poline(polineid bigint primary key, ponum varchar(20), polinenum int, siteid varchar(8), orgid varchar(8), itemnum varchar(30), description varchar(200), classstructureid varchar(20), linecost decimal(15,2));
create table pdspec(pdspecid bigint primary key, pdownerid bigint, refobjectid bigint, refobjectname varchar(30), refobjectlinenum int, itemnum varchar(30), classstructureid varchar(20), classspecid bigint, assetattrid varchar(20),
  alnvalue varchar(100), numvalue double, tablevalue varchar(100), mandatory smallint, displaysequence int, orgid varchar(8), siteid varchar(8), changedate timestamp, changeby varchar(30));
create table classstructure(classstructureuid bigint primary key, classstructureid varchar(20), classificationid varchar(50), description varchar(100));
create table classspec(classspecid bigint primary key, classstructureid varchar(20), assetattrid varchar(20));
create table classspecusewith(classspecusewithid bigint primary key, classspecid bigint, objectname varchar(30), sequence int, mandatory smallint);
create table assetattribute(assetattributeid bigint primary key, assetattrid varchar(20), datatype varchar(8), description varchar(100));
insert into maxobject(objectname, classname, uniquecolumn) values ('BUDGET', 'psdi.app.po.Budget', null), ('BUDGETLINE', 'psdi.app.po.BudgetLineSet', null),
  ('BUDGETANALYSISAXISNUMBER', 'psdi.app.po.BudgetAnalysisAxisNumberSet', null), ('BUDGETANALYSISAXIS', 'psdi.app.po.BudgetAnalysisAxis', null),
  ('BUDGETFLAG', 'psdi.app.po.BudgetFlag', null), ('BUDGETRULE', 'psdi.app.po.BudgetRuleSet', null), ('PO', 'psdi.app.po.PO', null), ('POLINE', 'psdi.app.po.POLine', null),
  ('PDSPEC', 'psdi.app.po.PDSpecSet', null), ('PERSON', null, 'PERSONUID'), ('CLASSSTRUCTURE', 'psdi.app.assetcatalog.ClassStructure', 'CLASSSTRUCTUREUID');
insert into maxattribute(objectname, attributename, classname, defaultvalue) values ('BUDGET', 'YEAR', 'psdi.app.po.FldBudgetYear', null),
  ('BUDGET', 'FINANCIALPERIOD', 'psdi.app.po.FldBudgetFinancialPeriod', null), ('BUDGET', 'CALCSTART', 'psdi.app.po.FldBudgetCalcStartDate', null),
  ('BUDGET', 'CALCEND', 'psdi.app.po.FldBudgetCalcEndDate', null), ('BUDGET', 'SUPERVISOR', 'psdi.app.po.FldBudgetResponsibility', null),
  ('BUDGET', 'STATUS', null, 'DRAFT'), ('BUDGETRULEPROC', 'BUDGETRULENUM', 'psdi.app.po.FldBudgetRuleProcRuleNum', null);
insert into maxrelationship(name, parent, child, whereclause) values ('BUDGETANALYSISAXIS', 'BUDGET', 'BUDGETANALYSISAXISNUMBER', 'budgetnum = :budgetnum and orgid = :orgid'),
  ('BUDGETLINES', 'BUDGET', 'BUDGETLINE', 'budgetnum = :budgetnum and orgid = :orgid'), ('FLAGS', 'BUDGET', 'BUDGETFLAG', 'budgetid = :budgetid'),
  ('BUDGETRULE', 'BUDGET', 'BUDGETRULE', 'orgid = :orgid'), ('BUDGETRULEPROC', 'BUDGET', 'BUDGETRULEPROC', 'budgetnum = :budgetnum and orgid = :orgid'),
  ('BUDGETRULE', 'BUDGETRULEPROC', 'BUDGETRULE', 'budgetrulenum = :budgetrulenum and orgid = :orgid'),
  ('BUDGETANALYSISAXIS', 'BUDGETANALYSISAXISNUMBER', 'BUDGETANALYSISAXIS', 'budgetanalysisaxisnum = :budgetanalysisaxisnum and orgid = :orgid'),
  ('POLINE', 'PO', 'POLINE', 'ponum = :ponum and siteid = :siteid'), ('PDSPEC', 'POLINE', 'PDSPEC', 'refobjectid = :polineid and refobjectname = ''POLINE'''),
  ('CLASSSTRUCTURE', 'PDSPEC', 'CLASSSTRUCTURE', 'classstructureid = :classstructureid');
insert into synonymdomain(domainid, value, maxvalue, defaults) values ('BUDGET_STATUS', 'DRAFT', 'DRAFT', 1), ('BUDGET_STATUS', 'WAPPR', 'WAPPR', 1),
  ('BUDGET_STATUS', 'APPR', 'APPR', 1), ('BUDGET_STATUS', 'CLOSED', 'CLOSED', 1), ('BUDGET_STATUS', 'CAN', 'CAN', 1),
  ('POSTATUS', 'WAPPR', 'WAPPR', 1), ('POSTATUS', 'APPR', 'APPR', 1), ('POSTATUS', 'INPRG', 'INPRG', 1), ('POSTATUS', 'CLOSE', 'CLOSE', 1), ('POSTATUS', 'CAN', 'CAN', 1);
insert into maxservice(servicename, classname) values ('ASSETCATALOG', 'psdi.app.assetcatalog.AssetCatalogService');
insert into maxpropvalue(propname, propvalue) values ('mxe.app.assetcat.gendescobjects', 'POLINE,PRLINE,RFQLINE,MRLINE,INVOICELINE'), ('mxe.app.assetcat.descdelimiter', ',');

-- pm, labor, measurement, location, meter, asset, catalog, kpi, bim
-- A set class in maxobject creates the record class that mboclassname names.
alter table maxobject add column if not exists mboclassname varchar(200);
create table if not exists pm(pmid bigint primary key, pmnum varchar(8), siteid varchar(8), orgid varchar(8));
alter table pm add column if not exists description varchar(100);
alter table pm add column if not exists status varchar(16);
alter table pm add column if not exists assetnum varchar(12);
alter table pm add column if not exists location varchar(12);
alter table pm add column if not exists priority int;
alter table pm add column if not exists frequency int;
alter table pm add column if not exists frequnit varchar(8);
alter table pm add column if not exists nextdate timestamp;
alter table pm add column if not exists extdate timestamp;
alter table pm add column if not exists earliestnextduedate timestamp;
alter table pm add column if not exists adjnextdue smallint default 0;
alter table pm add column if not exists usetargetdate smallint default 0;
create table pmforecast(pmforecastid bigint primary key, pmnum varchar(8), siteid varchar(8), forecastdate timestamp);
create table if not exists asset(assetid bigint primary key, assetnum varchar(12), siteid varchar(8), orgid varchar(8));
alter table asset add column if not exists description varchar(100);
alter table asset add column if not exists isrunning smallint default 1;
alter table asset add column if not exists totdowntime double default 0;
alter table asset add column if not exists pluscpmextdate smallint default 0;
alter table asset add column if not exists repairfacility varchar(12);
alter table asset add column if not exists location varchar(12);
create table if not exists assetstatus(assetstatusid bigint primary key, assetnum varchar(12), siteid varchar(8), orgid varchar(8));
alter table assetstatus add column if not exists changedate timestamp;
alter table assetstatus add column if not exists isrunning smallint;
alter table assetstatus add column if not exists code varchar(20);
alter table assetstatus add column if not exists operational smallint;
alter table assetstatus add column if not exists downtime double;
alter table assetstatus add column if not exists wonum varchar(20);
create table if not exists locations(locationsid bigint primary key, location varchar(12), siteid varchar(8), orgid varchar(8), description varchar(100));
alter table locations add column if not exists status varchar(16);
alter table locations add column if not exists isrepairfacility smallint default 0;
alter table locations add column if not exists pluscpmextdate smallint default 0;
create table if not exists lochierarchy(lochierarchyid bigint primary key, location varchar(12), parent varchar(12), systemid varchar(8), siteid varchar(8), orgid varchar(8));
create table locancestor(locancestorid bigint primary key, location varchar(12), ancestor varchar(12), systemid varchar(8), siteid varchar(8), orgid varchar(8));
create table if not exists locsystem(locsystemid bigint primary key, systemid varchar(8), siteid varchar(8), orgid varchar(8), description varchar(100));
alter table locsystem add column if not exists network smallint default 0;
create table if not exists jobplan(jobplanid bigint primary key, jpnum varchar(10), orgid varchar(8));
alter table jobplan add column if not exists status varchar(16);
alter table jobplan add column if not exists priority int;
create table measurepoint(measurepointid bigint primary key, pointnum varchar(8), siteid varchar(8), assetnum varchar(12), location varchar(12),
  uljpnum varchar(10), ulpmnum varchar(8), ulpriority int, lljpnum varchar(10), llpmnum varchar(8), llpriority int);
create table charpointaction(charpointactionid bigint primary key, pointnum varchar(8), siteid varchar(8), assetnum varchar(12), location varchar(12), jpnum varchar(10), pmnum varchar(8), priority int);
create table meter(meterid bigint primary key, metername varchar(10), metertype varchar(16), domainid varchar(18));
create table alndomain(alndomainid bigint primary key, domainid varchar(18), value varchar(30), description varchar(100));
create table assetmeter(assetmeterid bigint primary key, assetnum varchar(12), siteid varchar(8), metername varchar(10), domainid varchar(18), newreading varchar(30), newreadingdate timestamp,
  lastreadingdate timestamp, previousreading double, deltavalue double, inspector varchar(30), isdelta smallint default 0, changeby varchar(30), rollover double, dorollover smallint default 0);
create table locationmeter(locationmeterid bigint primary key, location varchar(12), siteid varchar(8), metername varchar(10), newreading varchar(30), newreadingdate timestamp);
create table servrectrans(servrectransid bigint primary key, parentid bigint, ponum varchar(20), porevisionnum int, polinenum int, siteid varchar(8), orgid varchar(8), positeid varchar(8),
  issuetype varchar(20), currencycode varchar(8), exchangerate double, exchangerate2 double, quantity double);
alter table po add column if not exists currencycode varchar(8);
alter table po add column if not exists exchangerate double;
alter table po add column if not exists exchangerate2 double;
alter table po add column if not exists buyahead smallint default 0;
alter table poline add column if not exists parentlinenum int;
alter table poline add column if not exists orderqty double;
create table if not exists organization(organizationid bigint primary key, orgid varchar(8), basecurrency1 varchar(8));
create table exchange(exchangeid bigint primary key, currencycode varchar(8), currencycodeto varchar(8), orgid varchar(8), exchangerate double, activedate timestamp, enddate timestamp);
alter table classspec add column if not exists assetattributeid bigint;
alter table classspec add column if not exists datatype varchar(8);
alter table classspec add column if not exists measureunitid varchar(16);
alter table classspec add column if not exists domainid varchar(18);
alter table classspec add column if not exists attrdescprefix varchar(8);
alter table classspec add column if not exists orgid varchar(8);
alter table classspec add column if not exists siteid varchar(8);
alter table assetattribute add column if not exists measureunitid varchar(16);
alter table assetattribute add column if not exists domainid varchar(18);
alter table assetattribute add column if not exists attrdescprefix varchar(8);
alter table assetattribute add column if not exists orgid varchar(8);
alter table assetattribute add column if not exists siteid varchar(8);
create table assetspec(assetspecid bigint primary key, assetnum varchar(12), assetattrid varchar(20), orgid varchar(8), siteid varchar(8));
create table itemspec(itemspecid bigint primary key, itemnum varchar(30), assetattrid varchar(20), orgid varchar(8));
-- An item's specification, which PDSpec copies.
alter table itemspec add (classspecid bigint, displaysequence int, mandatory smallint, alnvalue varchar(100), numvalue double, tablevalue varchar(100));
merge into maxobject(objectname, classname, mboclassname) key(objectname) values ('ITEMSPEC', 'psdi.app.item.ItemSpec', null);
insert into maxrelationship(name, parent, child, whereclause) values ('CLASSSPEC', 'ITEMSPEC', 'CLASSSPEC', 'classspecid = :classspecid');
create table locationspec(locationspecid bigint primary key, location varchar(12), assetattrid varchar(20), orgid varchar(8), siteid varchar(8));
create table kpitemplate(kpitemplateid bigint primary key, kpitemplatenum varchar(20), description varchar(100), query varchar(2000));
create table kpitemplatevars(kpitemplatevarsid bigint primary key, kpitemplatenum varchar(20), varname varchar(30));
create table kpitemplatemain(kpitemplatemainid bigint primary key, kpitemplatemainnum varchar(20), kpitemplatenum varchar(20), description varchar(100),
  target double, cautionmin double, cautionmax double, isactive smallint default 0, ispublic smallint default 0);
create table kpitemplatevarvalue(kpitemplatevarvalueid bigint primary key, kpitemplatenum varchar(20), kpitemplatemainnum varchar(20), varname varchar(30), varvalue varchar(254));
merge into maxobject(objectname, classname, mboclassname) key(objectname) values ('PM', 'psdi.app.pm.PM', null), ('MASTERPM', 'psdi.app.masterpm.MasterPM', null),
  ('ASSET', 'psdi.app.asset.Asset', null), ('LOCATIONS', 'psdi.app.location.Location', null), ('LOCHIERARCHY', 'psdi.app.location.LocHierarchy', null),
  ('LOCSYSTEM', 'psdi.app.location.LocSystem', null), ('METER', 'psdi.app.meter.Meter', null), ('ASSETMETER', 'psdi.app.meter.DeployedMeter', null),
  ('SERVRECTRANS', 'psdi.app.labor.ServRecTrans', null), ('DOWNTIMEREPORT', 'psdi.app.asset.virtual.DowntimeReportSet', null),
  ('ASSETATTRIBUTE', 'psdi.app.assetcatalog.AssetAttributeSet', 'psdi.app.assetcatalog.AssetAttribute'), ('CLASSSPEC', 'psdi.app.assetcatalog.ClassSpec', null),
  ('KPITEMPLATE', 'psdi.app.kpi.KPITemplate', null), ('KPITEMPLATEMAIN', 'psdi.app.kpi.KPITemplateMain', null), ('KPITEMPLATEVARVALUE', 'psdi.app.kpi.KPITemplateVarValue', null),
  ('BIMWOTREE', 'psdi.app.bim.viewer.virtual.BIMWorkOrderTreeSet', null);
merge into maxattribute(objectname, attributename, maxtype, classname) key(objectname, attributename) values ('PM', 'EXTDATE', null, 'psdi.app.pm.FldPMExtdate'),
  ('SERVRECTRANS', 'PONUM', null, 'psdi.app.labor.FldServRecTransPonum'),
  ('MEASUREPOINT', 'ULJPNUM', null, 'psdi.app.measurement.FldMeasurePointJPNum'), ('MEASUREPOINT', 'LLJPNUM', null, 'psdi.app.measurement.FldMeasurePointJPNum'),
  ('MEASUREPOINT', 'ULPMNUM', null, 'psdi.app.measurement.FldMeasurePointPMNum'), ('MEASUREPOINT', 'LLPMNUM', null, 'psdi.app.measurement.FldMeasurePointPMNum'),
  ('CHARPOINTACTION', 'JPNUM', null, 'psdi.app.measurement.FldCharPointActionJPNum'), ('CHARPOINTACTION', 'PMNUM', null, 'psdi.app.measurement.FldCharPointActionPMNum'),
  ('LOCHIERARCHY', 'PARENT', null, 'psdi.app.location.FldLocHierarchyParent'), ('LOCATIONS', 'ISREPAIRFACILITY', null, 'psdi.app.location.FldLocationIsRepairFacility'),
  ('ASSETMETER', 'NEWREADING', null, 'psdi.app.meter.FldDeployedMeterNewReading'),
  ('DOWNTIMEREPORT', 'ISDOWNTIMEREPORT', 'YORN', null), ('DOWNTIMEREPORT', 'OPERATIONAL', 'YORN', null), ('DOWNTIMEREPORT', 'STARTDATE', 'DATETIME', null),
  ('DOWNTIMEREPORT', 'ENDDATE', 'DATETIME', null), ('DOWNTIMEREPORT', 'DOWNTIME', 'DURATION', null), ('DOWNTIMEREPORT', 'CODE', 'ALN', null),
  ('DOWNTIMEREPORT', 'STATUSCHANGEDATE', 'DATETIME', null), ('DOWNTIMEREPORT', 'STATUSCHANGECODE', 'ALN', null),
  ('BIMWOTREE', 'BIMWOTREEID', 'INTEGER', null), ('BIMWOTREE', 'PARENT', 'ALN', null), ('BIMWOTREE', 'WONUM', 'ALN', null);
merge into maxrelationship(name, parent, child, whereclause) key(name, parent) values ('TOPLEVELPMFORECAST', 'PM', 'PMFORECAST', 'pmnum = :pmnum and siteid = :siteid'),
  ('ASSET', 'PM', 'ASSET', 'assetnum = :assetnum and siteid = :siteid'), ('LOCATION', 'PM', 'LOCATIONS', 'location = :location and siteid = :siteid'),
  ('ASSETSTATUS', 'ASSET', 'ASSETSTATUS', 'assetnum = :assetnum and siteid = :siteid'), ('DOWNTIMEREPORT', 'ASSET', 'DOWNTIMEREPORT', null),
  ('LOCANCESTORANYSYSTEM', 'LOCHIERARCHY', 'LOCANCESTOR', 'location = :parent and siteid = :siteid'),
  ('LOCSYSTEM', 'LOCHIERARCHY', 'LOCSYSTEM', 'systemid = :systemid and siteid = :siteid'),
  ('LOCHIERLOCONLY', 'LOCATIONS', 'LOCHIERARCHY', 'location = :location and siteid = :siteid'),
  ('CHILDREN', 'LOCATIONS', 'LOCHIERARCHY', 'parent = :location and siteid = :siteid'),
  ('INSYSTEM_PARENT', 'LOCATIONS', 'LOCHIERARCHY', 'location = :location and siteid = :siteid'),
  ('REPAIRFACILITYASSETS', 'LOCATIONS', 'ASSET', 'repairfacility = :location and siteid = :siteid'),
  ('LOCHIERARCHY_CHILDREN', 'LOCSYSTEM', 'LOCHIERARCHY', 'systemid = :systemid and siteid = :siteid and parent is null'),
  ('METER', 'ASSETMETER', 'METER', 'metername = :metername'),
  ('PO', 'SERVRECTRANS', 'PO', 'ponum = :ponum and siteid = :siteid and revisionnum = :porevisionnum'),
  ('CHILDRECEIPTS', 'SERVRECTRANS', 'SERVRECTRANS', 'parentid = :servrectransid'),
  ('CHILDPOLINES', 'SERVRECTRANS', 'POLINE', 'ponum = :ponum and siteid = :positeid and parentlinenum = :polinenum'),
  ('ASSETATTRIBUTE', 'CLASSSPEC', 'ASSETATTRIBUTE', 'assetattrid = :assetattrid'),
  ('ASSETSPEC', 'ASSETATTRIBUTE', 'ASSETSPEC', 'assetattrid = :assetattrid'), ('ITEMSPEC', 'ASSETATTRIBUTE', 'ITEMSPEC', 'assetattrid = :assetattrid'),
  ('LOCATIONSPEC', 'ASSETATTRIBUTE', 'LOCATIONSPEC', 'assetattrid = :assetattrid'),
  ('KPITEMPLATEVARS', 'KPITEMPLATE', 'KPITEMPLATEVARS', 'kpitemplatenum = :kpitemplatenum'),
  ('KPITEMPLATEMAINS', 'KPITEMPLATE', 'KPITEMPLATEMAIN', 'kpitemplatenum = :kpitemplatenum'),
  ('KPITEMPLATEVARVALUES', 'KPITEMPLATEMAIN', 'KPITEMPLATEVARVALUE', 'kpitemplatenum = :kpitemplatenum and kpitemplatemainnum = :kpitemplatemainnum');
insert into synonymdomain(domainid, value, maxvalue, defaults) values ('PMSTATUS', 'ACTIVE', 'ACTIVE', 1), ('PMSTATUS', 'INACTIVE', 'INACTIVE', 1),
  ('JOBPLANSTATUS', 'ACTIVE', 'ACTIVE', 1), ('JOBPLANSTATUS', 'DRAFT', 'DRAFT', 1), ('LOCASSETSTATUS', 'OPERATING', 'OPERATING', 1), ('LOCASSETSTATUS', 'DECOMMISSIONED', 'DECOMMISSIONED', 1),
  ('FREQUNIT', 'DAYS', 'DAYS', 1), ('FREQUNIT', 'WEEKS', 'WEEKS', 1), ('FREQUNIT', 'MONTHS', 'MONTHS', 1), ('FREQUNIT', 'YEARS', 'YEARS', 1),
  ('METERTYPE', 'CONTINUOUS', 'CONTINUOUS', 1), ('METERTYPE', 'GAUGE', 'GAUGE', 1), ('METERTYPE', 'CHARACTERISTIC', 'CHARACTERISTIC', 1),
  ('ISSUETYP', 'RECEIPT', 'RECEIPT', 1), ('ISSUETYP', 'RETURN', 'RETURN', 1), ('ISSUETYP', 'INVOICE', 'INVOICE', 1);
merge into maxservice(servicename, classname) key(servicename) values ('CURRENCY', 'psdi.app.currency.CurrencyService'), ('KPI', 'psdi.app.kpi.KPIService');

-- work orders and calendar
create table workorder(workorderid bigint primary key, wonum varchar(20), siteid varchar(8), orgid varchar(8), description varchar(100), parent varchar(20), taskid int, istask smallint default 0,
  woclass varchar(16), historyflag smallint default 0, status varchar(16), statusdate timestamp, schedstart timestamp, schedfinish timestamp, targstartdate timestamp, targcompdate timestamp,
  sneconstraint timestamp, fnlconstraint timestamp, actstart timestamp, actfinish timestamp, calendar varchar(8), inspformnum varchar(12));
create table woancestor(woancestorid bigint primary key, wonum varchar(20), ancestor varchar(20), siteid varchar(8), hierarchylevels int);
create table assignment(assignmentid bigint primary key, wonum varchar(20), siteid varchar(8), orgid varchar(8), laborcode varchar(30), amcrew varchar(30), scheduledate timestamp, finishdate timestamp,
  workdate date, laborhrs double, status varchar(16));
create table inspectionform(inspectionformid bigint primary key, inspformnum varchar(12), orgid varchar(8), name varchar(100), status varchar(16));
create table assignreploc(assignreplocid bigint primary key, wonum varchar(20), siteid varchar(8), repairlocation varchar(12), replocsiteid varchar(8), startdate timestamp, finishdate timestamp, status varchar(16));
create table calendar(calendarid bigint primary key, calnum varchar(8), orgid varchar(8), description varchar(100), startdate date, enddate date);
create table shift(shiftid bigint primary key, shiftnum varchar(8), orgid varchar(8), description varchar(100), startday varchar(10));
create table shiftpatternday(shiftpatterndayid bigint primary key, shiftnum varchar(8), orgid varchar(8), patterndayseq int, starttime time, endtime time, workhours double);
create table workperiod(workperiodid bigint primary key, calnum varchar(8), orgid varchar(8), shiftnum varchar(8), workdate date, starttime time, endtime time, workhours double, notes varchar(100));
alter table asset add column if not exists calnum varchar(8);
alter table assetstatus add column if not exists calnum varchar(8);
alter table pm add column if not exists calendar varchar(8);
alter table jobplan add column if not exists calendar varchar(8);
create table if not exists sla(slaid bigint primary key, slanum varchar(10), orgid varchar(8));
alter table sla add column if not exists slacalendar varchar(8);
create table if not exists personcal(personcalid bigint primary key, personid varchar(30), calnum varchar(8), shiftnum varchar(8), orgid varchar(8));
create table if not exists locoper(locoperid bigint primary key, location varchar(12), siteid varchar(8), orgid varchar(8), calnum varchar(8), shiftnum varchar(8));
create table if not exists labor(laborid bigint primary key, laborcode varchar(30), personid varchar(30), orgid varchar(8));
create table if not exists amcrew(amcrewid bigint primary key, amcrew varchar(30), orgid varchar(8), calnum varchar(8), shiftnum varchar(8));
insert into maxobject(objectname, classname) values ('WORKORDER', 'psdi.app.workorder.WO'), ('ASSIGNMENT', 'psdi.app.workorder.AssignmentSet'), ('ASSIGNREPLOC', 'psdi.app.workorder.AssignRepLoc'),
  ('ASSIGNLOC', 'psdi.app.workorder.virtual.AssignLocSet'), ('CALENDAR', 'psdi.app.calendar.CalendarSet'), ('SHIFT', 'psdi.app.calendar.ShiftSet'),
  ('SHIFTPATTERNDAY', 'psdi.app.calendar.ShiftPatternDaySet'), ('WORKPERIOD', 'psdi.app.calendar.WorkPeriodSet'), ('NONWORKTIME', null);
merge into maxobject(objectname, classname) key(objectname) values ('LABOR', 'psdi.app.labor.Labor'), ('AMCREW', 'com.ibm.tivoli.maximo.amcrew.app.AMCrew');
update maxobject set classname = 'psdi.app.person.Person' where objectname = 'PERSON' and classname is null;
insert into maxattribute(objectname, attributename, maxtype, classname) values ('WORKORDER', 'PARENT', null, 'psdi.app.workorder.FldWOParent'),
  ('WORKORDER', 'INSPFORMNUM', null, 'psdi.app.workorder.FldWOInspFormNum'), ('ASSIGNMENT', 'SCHEDULEDATE', null, 'psdi.app.workorder.FldAssignScheduleDate'),
  ('ASSIGNLOC', 'FROMDATE', 'DATETIME', null), ('ASSIGNLOC', 'TODATE', 'DATETIME', null), ('NONWORKTIME', 'STARTDATE', 'DATE', null), ('NONWORKTIME', 'ENDDATE', 'DATE', null),
  ('NONWORKTIME', 'TYPE', 'ALN', null), ('NONWORKTIME', 'DESCRIPTION', 'ALN', null);
merge into maxattribute(objectname, attributename, maxtype, defaultvalue) key(objectname, attributename) values ('WORKORDER', 'ISTASK', 'YORN', '0'), ('WORKORDER', 'HISTORYFLAG', 'YORN', '0');
merge into maxattribute(objectname, attributename, maxtype) key(objectname, attributename) values ('LOCATIONS', 'PARENT', 'ALN'), ('LOCATIONS', 'STARTTIME', 'DATETIME'), ('LOCATIONS', 'AVAILABILITY', 'DURATION');
merge into maxrelationship(name, parent, child, whereclause) key(name, parent) values ('PARENT', 'WORKORDER', 'WORKORDER', 'wonum = :parent and siteid = :siteid'),
  ('CHILDREN', 'WORKORDER', 'WORKORDER', 'parent = :wonum and siteid = :siteid'), ('ASSIGNMENT', 'WORKORDER', 'ASSIGNMENT', 'wonum = :wonum and siteid = :siteid'),
  ('SHOWASSIGNMENT', 'WORKORDER', 'ASSIGNMENT', 'wonum = :wonum and siteid = :siteid'), ('WORKORDER', 'ASSIGNMENT', 'WORKORDER', 'wonum = :wonum and siteid = :siteid'),
  ('LABOR', 'ASSIGNMENT', 'LABOR', 'laborcode = :laborcode and orgid = :orgid'), ('AMCREW', 'ASSIGNMENT', 'AMCREW', 'amcrew = :amcrew and orgid = :orgid'),
  ('PERSON', 'LABOR', 'PERSON', 'personid = :personid'), ('ASSIGNLOC', 'ASSIGNREPLOC', 'ASSIGNLOC', null), ('LOCATIONS', 'ASSIGNLOC', 'LOCATIONS', 'isrepairfacility = :yes'),
  ('LOCSYSTEMS_FOR_LOCATION', 'LOCATIONS', 'LOCSYSTEM', 'siteid = :siteid and systemid in (select systemid from lochierarchy where location = :location and siteid = :siteid)'),
  ('WORKPERIOD', 'CALENDAR', 'WORKPERIOD', 'calnum = :calnum and orgid = :orgid'), ('SHIFTPATTERNDAY', 'SHIFT', 'SHIFTPATTERNDAY', 'shiftnum = :shiftnum and orgid = :orgid');
insert into synonymdomain(domainid, value, maxvalue, defaults) values ('WOCLASS', 'WORKORDER', 'WORKORDER', 1), ('WOCLASS', 'ACTIVITY', 'ACTIVITY', 1), ('WOCLASS', 'CHANGE', 'CHANGE', 1),
  ('WOCLASS', 'RELEASE', 'RELEASE', 1), ('WOSTATUS', 'WAPPR', 'WAPPR', 1), ('WOSTATUS', 'APPR', 'APPR', 1), ('WOSTATUS', 'INPRG', 'INPRG', 1), ('WOSTATUS', 'COMP', 'COMP', 1),
  ('WOSTATUS', 'CLOSE', 'CLOSE', 1), ('WOSTATUS', 'CAN', 'CAN', 1), ('INSPECTFORMSTATUS', 'ACTIVE', 'ACTIVE', 1), ('INSPECTFORMSTATUS', 'DRAFT', 'DRAFT', 1),
  ('ASSTAT', 'ASSIGNED', 'ASSIGNED', 1), ('ASSTAT', 'COMPLETE', 'COMPLETE', 1), ('NONWORK', 'HOLIDAY', 'HOLIDAY', 1), ('NONWORK', 'OTHER', 'OTHER', 1),
  ('NONWORK', 'VACATION', 'VACATION', 1), ('NONWORK', 'SICK', 'SICK', 1), ('NONWORK', 'PERSONAL', 'PERSONAL', 1);
insert into maxvars(varname, varvalue) values ('STARTDATE', '2026-01-01'), ('ENDDATE', '2026-12-31'), ('TASKSEED', '10'), ('TASKINTERVAL', '10');

-- communication templates
create table commtemplate(commtemplateid bigint primary key, templateid varchar(30), description varchar(100), objectname varchar(30), status varchar(20), statusdate timestamp,
  sendfrom varchar(100), replyto varchar(100), subject varchar(255), message varchar(4000), freeform smallint, logflag smallint, trackfailedmessages smallint, createby varchar(30), createdate timestamp);
create table commtmpltsendto(commtmpltsendtoid bigint primary key, templateid varchar(30), type varchar(20), sendtovalue varchar(100), sendto smallint, cc smallint, bcc smallint, isbroadcast smallint);
create table commlog(commlogid bigint primary key, ownertable varchar(30), ownerid bigint, templateid varchar(30), orgobject varchar(30), uniqueid bigint, sendfrom varchar(100), replyto varchar(100),
  sendto varchar(1000), cc varchar(1000), bcc varchar(1000), subject varchar(255), message varchar(4000), issendfail smallint, keepfailed smallint);
create table doclinks(doclinksid bigint unique, ownertable varchar(30), ownerid bigint, document varchar(30), doctype varchar(20), urltype varchar(10), urlname varchar(250), primary key (ownertable, ownerid, document));
create table commtmpltdocs(commtmpltdocsid bigint primary key, templateid varchar(30), app varchar(30), doctype varchar(20));
create table appdoctype(appdoctypeid bigint primary key, app varchar(30), doctype varchar(20));
create table maxapps(maxappsid bigint primary key, app varchar(30), maintbname varchar(30));
alter table person add column primaryemail varchar(100);
alter table person add column primarysms varchar(30);
create table persongroup(persongroupid bigint primary key, persongroup varchar(8), description varchar(100));
create table persongroupteam(persongroupteamid bigint primary key, persongroup varchar(8), respparty varchar(30), groupdefault int);
create table maxrole(maxroleid bigint primary key, maxrole varchar(30), type varchar(20), value varchar(100), description varchar(100));
create table wfnotification(wfnotificationid bigint primary key, processname varchar(20), templateid varchar(30));
create table escnotification(escnotificationid bigint primary key, escalation varchar(20), templateid varchar(30));
update maxobject set classname = 'psdi.app.person.PersonSet' where objectname = 'PERSON';
insert into maxobject(objectname, classname, uniquecolumn) values ('COMMTEMPLATE', 'psdi.common.commtmplt.CommTemplate', null), ('COMMTMPLTSENDTO', 'psdi.common.commtmplt.CommTmpltSendToSet', null),
  ('COMMLOG', 'psdi.common.commlog.CommLog', null), ('COMMDOCLINKS', null, null), ('PERSONGROUP', 'psdi.app.persongroup.PersonGroup', null), ('MAXROLE', 'psdi.common.role.MaxRole', null);
insert into maxattribute(objectname, attributename, classname) values ('COMMTMPLTSENDTO', 'PERSONID', 'psdi.common.commtmplt.FldCommTmpltSendToId'),
  ('COMMTMPLTSENDTO', 'GROUPID', 'psdi.common.commtmplt.FldCommTmpltSendToId'), ('COMMTMPLTSENDTO', 'ROLEID', 'psdi.common.commtmplt.FldCommTmpltSendToId'),
  ('COMMDOCLINKS', 'DOCUMENT', null), ('COMMDOCLINKS', 'DOCTYPE', null), ('COMMDOCLINKS', 'URLTYPE', null), ('COMMDOCLINKS', 'URLNAME', null);
insert into maxrelationship(name, parent, child, whereclause) values ('COMMTMPLT_SENDTO', 'COMMTEMPLATE', 'COMMTMPLTSENDTO', 'templateid = :templateid'),
  ('COMMTMPLT_SENDTOPERSON', 'COMMTEMPLATE', 'COMMTMPLTSENDTO', 'templateid = :templateid and type = ''PERSON'''),
  ('COMMTMPLT_SENDTOGROUP', 'COMMTEMPLATE', 'COMMTMPLTSENDTO', 'templateid = :templateid and type = ''GROUP'''),
  ('COMMTMPLT_SENDTOROLE', 'COMMTEMPLATE', 'COMMTMPLTSENDTO', 'templateid = :templateid and type = ''ROLE'''),
  ('COMMTMPLT_SENDTOEMAIL', 'COMMTEMPLATE', 'COMMTMPLTSENDTO', 'templateid = :templateid and type = ''EMAIL'''),
  ('COMMTMPLT_TO', 'COMMTEMPLATE', 'COMMTMPLTSENDTO', 'templateid = :templateid and sendto = 1'),
  ('COMMTMPLT_CC', 'COMMTEMPLATE', 'COMMTMPLTSENDTO', 'templateid = :templateid and cc = 1'),
  ('COMMTMPLT_BCC', 'COMMTEMPLATE', 'COMMTMPLTSENDTO', 'templateid = :templateid and bcc = 1'),
  ('DOCLINKS', 'COMMTEMPLATE', 'DOCLINKS', 'ownertable = ''COMMTEMPLATE'' and ownerid = :commtemplateid'), ('COMMDOCLINKS', 'COMMTEMPLATE', 'COMMDOCLINKS', null),
  ('COMMTMPLTDOCS', 'COMMTEMPLATE', 'COMMTMPLTDOCS', 'templateid = :templateid'), ('COMMTMPLTAPP', 'COMMTEMPLATE', 'MAXAPPS', 'maintbname = :objectname'),
  ('APPDOCTYPE', 'COMMTMPLTDOCS', 'APPDOCTYPE', 'app = :app and doctype = :doctype'),
  ('COMMTMPLTSENDTO_PERSON', 'COMMTMPLTSENDTO', 'PERSON', 'personid = :sendtovalue'), ('COMMTMPLTSENDTO_GROUP', 'COMMTMPLTSENDTO', 'PERSONGROUP', 'persongroup = :sendtovalue'),
  ('COMMTMPLTSENDTO_ROLE', 'COMMTMPLTSENDTO', 'MAXROLE', 'maxrole = :sendtovalue'),
  ('COMMLOGDOCS', 'COMMLOG', 'DOCLINKS', 'ownertable = ''COMMLOG'' and ownerid = :commlogid'), ('DOCLINKS', 'COMMLOG', 'DOCLINKS', 'ownertable = ''COMMLOG'' and ownerid = :commlogid');
insert into synonymdomain(domainid, value, maxvalue, defaults) values ('COMMTMPLTSTATUS', 'ACTIVE', 'ACTIVE', 1), ('COMMTMPLTSTATUS', 'INACTIVE', 'INACTIVE', 1), ('COMMTMPLTSTATUS', 'RETIRED', 'INACTIVE', 0);
insert into maxvars(varname, varvalue) values ('PASSWORDTEMPLATE', 'PWRESET');
insert into maxmessages(msggroup, msgkey, value) values ('commtmplt', 'CannotDelPwReset', 'Template {0} is the password-reset template; it cannot be deleted or deactivated.'),
  ('commtmplt', 'roleassigned', 'Role {0} is a recipient of a communication template.'), ('commtmplt', 'recipientDoesNotExist', 'The template has no recipients.'),
  ('commlog', 'sendFromRequired', 'A send-from address is required.'), ('commlog', 'sendfailed', 'The message could not be sent.'),
  ('workflow', 'tmpltinuse', 'Template {0} is used by workflow process {1}.'), ('escalation', 'tmpltinuse', 'Template {0} is used by escalation {1}.');
insert into maxobject(objectname, classname, uniquecolumn) values ('ESCNOTIFICATION', 'psdi.app.escalation.EscalationNotification', null);
insert into maxrelationship(name, parent, child, whereclause) values ('COMMTEMPLATE', 'ESCNOTIFICATION', 'COMMTEMPLATE', 'templateid = :templateid');

-- menu model and integrity checks
CREATE TABLE maxmenu (maxmenuid BIGINT AUTO_INCREMENT PRIMARY KEY, menutype VARCHAR(10), moduleapp VARCHAR(10),
  position INTEGER, subposition INTEGER, elementtype VARCHAR(10), keyvalue VARCHAR(20), headerdescription VARCHAR(100),
  visible INTEGER, image VARCHAR(100), accesskey VARCHAR(1), tabdisplay VARCHAR(20));
INSERT INTO synonymdomain (domainid, value, maxvalue, defaults) VALUES
  ('ELEMENTTYPE', 'HEADER', 'HEADER', 1), ('ELEMENTTYPE', 'OPTION', 'OPTION', 1), ('ELEMENTTYPE', 'SEP', 'SEP', 1),
  ('TABDISPLAY', 'ALL', 'ALL', 1), ('TABDISPLAY', 'LIST', 'LIST', 1), ('TABDISPLAY', 'MAIN', 'MAIN', 1);
CREATE TABLE maxtable (tablename VARCHAR(30), imported INTEGER DEFAULT 0);
ALTER TABLE maxattribute ADD COLUMN entityname VARCHAR(30);
ALTER TABLE maxattribute ADD COLUMN columnname VARCHAR(30);
ALTER TABLE maxattribute ADD COLUMN persistent INTEGER DEFAULT 1;
ALTER TABLE maxattribute ADD COLUMN attributeno INTEGER;
ALTER TABLE maxattribute ADD COLUMN sameasobject VARCHAR(30);
ALTER TABLE maxattribute ADD COLUMN sameasattribute VARCHAR(50);
ALTER TABLE maxattribute ADD COLUMN mustbe INTEGER DEFAULT 0;
CREATE TABLE maxattributecfg (objectname VARCHAR(30), attributename VARCHAR(50), maxtype VARCHAR(8), length INTEGER,
  scale INTEGER, sameasobject VARCHAR(30), sameasattribute VARCHAR(50), changed VARCHAR(1));
CREATE TABLE maxobjectcfg (objectname VARCHAR(30), changed VARCHAR(1));
-- The Oracle dictionary views over H2's catalog.
CREATE VIEW all_tables AS SELECT table_schema AS owner, table_name FROM information_schema.tables
  WHERE table_type = 'BASE TABLE';
CREATE VIEW all_tab_columns AS SELECT table_schema AS owner, table_name, column_name, ordinal_position AS column_id,
  CASE WHEN data_type = 'CHARACTER VARYING' THEN 'VARCHAR2'
    WHEN data_type IN ('INTEGER', 'SMALLINT', 'BIGINT', 'NUMERIC') THEN 'NUMBER'
    WHEN data_type = 'DOUBLE PRECISION' THEN 'FLOAT' WHEN data_type = 'TIMESTAMP' THEN 'DATE' ELSE data_type END AS data_type,
  CASE WHEN data_type = 'CHARACTER VARYING' THEN 'C' END AS char_used, character_maximum_length AS char_length,
  CASE WHEN data_type = 'NUMERIC' THEN numeric_precision END AS data_precision,
  COALESCE(character_octet_length, 22) AS data_length,
  CASE WHEN data_type IN ('INTEGER', 'SMALLINT', 'BIGINT', 'NUMERIC') THEN numeric_scale END AS data_scale,
  CASE WHEN is_nullable = 'NO' THEN 'N' ELSE 'Y' END AS nullable
  FROM information_schema.columns;
-- The SQL Server catalog tables of schema dbo over H2's catalog; an owner's id is its name here.
CREATE SCHEMA dbo;
CREATE ALIAS user_name AS $$ String userName(String uid) { return uid; } $$;
CREATE VIEW dbo.sysobjects AS SELECT table_schema || '.' || table_name AS id, LOWER(table_name) AS name,
  CASE WHEN table_type = 'BASE TABLE' THEN 'U' ELSE 'V' END AS type,
  CASE WHEN table_schema = 'PUBLIC' THEN 'dbo' ELSE table_schema END AS uid
  FROM information_schema.tables;
CREATE VIEW dbo.syscolumns AS SELECT table_schema || '.' || table_name AS id, LOWER(column_name) AS name,
  ordinal_position AS colid,
  CASE WHEN data_type = 'CHARACTER VARYING' THEN 'varchar' WHEN data_type = 'INTEGER' THEN 'int'
    WHEN data_type = 'NUMERIC' THEN LOWER(declared_data_type) WHEN data_type = 'DOUBLE PRECISION' THEN 'float'
    WHEN data_type = 'TIMESTAMP' THEN 'datetime' ELSE LOWER(data_type) END AS xtype, 0 AS usertype,
  CASE WHEN data_type = 'CHARACTER VARYING' THEN character_maximum_length WHEN data_type = 'INTEGER' THEN 10
    WHEN data_type = 'SMALLINT' THEN 5 WHEN data_type = 'BIGINT' THEN 19 WHEN data_type = 'NUMERIC' THEN numeric_precision END AS prec,
  character_octet_length AS length, numeric_scale AS scale,
  CASE WHEN is_nullable = 'YES' THEN 1 ELSE 0 END AS isnullable
  FROM information_schema.columns;
CREATE VIEW dbo.systypes AS SELECT DISTINCT xtype AS name, xtype, usertype FROM dbo.syscolumns;

-- web-client session
alter table maxmessages add column if not exists msgid varchar(20);
alter table maxmessages add column if not exists displaymethod varchar(10) default 'MSGBOX';
alter table maxmessages add column if not exists options int default 2;
alter table maxuser add column if not exists startapp varchar(30);
alter table maxapps add column if not exists description varchar(100);
alter table maxapps add column if not exists apptype varchar(10);
alter table maxapps add column if not exists recordlock boolean default false;
create table maxpresentation(maxpresentationid bigint primary key, app varchar(30), description varchar(100));
insert into maxpresentation(maxpresentationid, app, description) values (1, 'EXPORTSYS', 'Export presentations');
insert into maxpresentation(maxpresentationid, app, description) values (2, 'LIBRARY', 'Shared dialogs');
insert into maxpresentation(maxpresentationid, app, description) values (3, 'RECHOVERS', 'Record hovers');
create table maxgroup(groupname varchar(30) primary key, startapp varchar(30));
create table groupuser(groupname varchar(30), userid varchar(30));
create table applicationauth(groupname varchar(30), app varchar(30), optionname varchar(30));
create table sigoption(app varchar(30), optionname varchar(30));
create table ctrlgroup(ctrlgroupid bigint primary key, app varchar(30), optionname varchar(30));
create table ctrlcondition(ctrlconditionid bigint primary key, ctrlgroupid bigint);
create table ctrlcondprop(ctrlconditionid bigint, property varchar(30));
insert into maxgroup(groupname, startapp) values ('MAXADMIN', 'exportsys');
insert into groupuser(groupname, userid) values ('MAXADMIN', 'ADMIN');
insert into applicationauth(groupname, app, optionname) values ('MAXADMIN', 'EXPORTSYS', 'READ');
insert into applicationauth(groupname, app, optionname) values ('MAXADMIN', 'EXPORTSYS', 'RUNREPORTS');
insert into maxmessages(msggroup, msgkey, value, options) values ('messagebox', 'MSG_BTNOK', 'OK', 0);
insert into maxmessages(msggroup, msgkey, value, options) values ('messagebox', 'MSG_BTNCANCEL', 'Cancel', 0);
insert into maxmessages(msggroup, msgkey, value, options) values ('messagebox', 'MSG_BTNYES', 'Yes', 0);
insert into maxmessages(msggroup, msgkey, value, options) values ('messagebox', 'MSG_BTNNO', 'No', 0);
insert into maxmessages(msggroup, msgkey, value, options) values ('messagebox', 'MSG_BTNCLOSE', 'Close', 0);
insert into maxmessages(msggroup, msgkey, value, options) values ('ui', 'msgboxtitle', 'System message', 0);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('system', 'unknownerror', 'The request failed for an unexpected reason.', 'BMXZZ0001E', 2);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('system', 'noapp', 'There is no application {0}.', 'BMXZZ0010E', 2);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('system', 'norecord', 'No record matches the query.', 'BMXZZ0002E', 2);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('system', 'nolicenseforaction', 'This action needs a licence that the server does not have.', 'BMXZZ0003E', 2);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('system', 'remoteexception', 'The server could not be reached.', 'BMXZZ0004E', 2);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('access', 'NotAuthorizedForMbo', 'You are not authorized for this action.', 'BMXZZ0005E', 2);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('async', 'container_warning', 'The section has warnings.', 'BMXZZ0006W', 0);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('async', 'container_exception', 'The section has errors.', 'BMXZZ0007E', 0);
insert into maxmessages(msggroup, msgkey, value, msgid, displaymethod, options) values ('system', 'recordsaved', 'Record {0} has been saved.', 'BMXZZ0008I', 'STATUS', 0);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('system', 'deletequestion', 'Delete record {0}?', 'BMXZZ0009Q', 28);
insert into maxmessages(msggroup, msgkey, value, msgid, options) values ('kpi', 'delete_all_kpis_and_children', 'Delete the child templates of this KPI template too?', 'BMXZZ0011Q', 28),
  ('doclink', 'attachmentDelete', 'Delete the attachment now?', 'BMXZZ0012Q', 28), ('pm', 'spanextended', 'The extended date is past the next PM cycle. Keep it?', 'BMXZZ0013Q', 28),
  ('system', 'deleterecord', 'The record has been deleted.', 'BMXZZ0014I', 2);
insert into maxapps(maxappsid, app, apptype) values (1, 'EXPORTSYS', 'RUN');

-- web-client beans
alter table maxuser add column deforg varchar(8);
create table glconfigure(glconfigureid bigint primary key, orgid varchar(8), glorder int, compname varchar(30), glcomplength int, delimiter varchar(1));
create table glcomponents(glcomponentsid bigint primary key, orgid varchar(8), glorder int, compvalue varchar(20), comptext varchar(100), active smallint default 1);
create table glauthority(glauthorityid bigint primary key, userid varchar(30), orgid varchar(8), glorder int);
create table maxlookupmap(maxlookupmapid bigint primary key, target varchar(30), source varchar(30), targetattr varchar(50), sourcekey varchar(50));
insert into maxlookupmap(maxlookupmapid, target, source, targetattr, sourcekey) values (next value for maxseq, 'MR', 'LOCATIONS', 'STORELOC', 'LOCATION');
alter table assignment add column assignstatus varchar(16);
alter table assignment add column wplaborid bigint;
alter table assignment add column historyflag smallint default 0;
alter table labor add column status varchar(16);
create table laborcraftrate(laborcraftrateid bigint primary key, laborcode varchar(30), craft varchar(30), orgid varchar(8), defaultcraft smallint default 0, vendor varchar(30));
create table if not exists companies(companiesid bigint primary key, company varchar(30), orgid varchar(8), disabled smallint default 0);
create table query(queryid bigint primary key, app varchar(30), clausename varchar(40), owner varchar(30), clause varchar(2000), ispublic smallint default 0, "DEFAULT" smallint default 0);
create table inventory(inventoryid bigint primary key, itemnum varchar(30), location varchar(12), siteid varchar(8), consignment smallint default 0, consvendor varchar(30), consinvoicecode varchar(10));
create table mr(mrid bigint primary key, mrnum varchar(20), siteid varchar(8), orgid varchar(8), description varchar(100), status varchar(16), requestedby varchar(30), totalcost decimal(15,2), istemplate smallint default 0);
create table mrline(mrlineid bigint primary key, mrnum varchar(20), siteid varchar(8), mrlinenum int, itemnum varchar(30), description varchar(100), qty decimal(15,2), unitcost decimal(15,2), storeloc varchar(12));
create table if not exists wfprocess(wfprocessid bigint primary key, processname varchar(20), objectname varchar(30), active smallint default 0, autoinit smallint default 0);
create table wfinstance(wfinstanceid bigint auto_increment primary key, processname varchar(20), ownertable varchar(30), ownerid bigint);
alter table maxapps add column originalapp varchar(30);
create table kpimain(kpimainid bigint primary key, kpiname varchar(40), kpitemplatenum varchar(20), kpitemplatemainnum varchar(20), app varchar(30), cautionmax double, cautionmin double,
  description varchar(100), description_longdescription varchar(2000), format varchar(10), ispublic smallint default 0, owner varchar(30), realtime smallint default 0, selectstmt varchar(2000),
  target double, lastupdated timestamp, trendenabled smallint default 0, trendbatchsize double);
alter table workorder add column displaywonum varchar(20);
alter table workorder add column glaccount varchar(30);
alter table workorder add column predecessors varchar(200);
alter table mr add column storeloc varchar(12);
alter table kpitemplate add column parent varchar(20);
alter table kpitemplate add column app varchar(30);
alter table kpitemplate add column description_longdescription varchar(2000);
alter table kpitemplate add column format varchar(10);
alter table kpitemplate add column owner varchar(30);
alter table kpitemplate add column trendenabled smallint default 0;
alter table kpitemplate add column trendbatchsize double;
create table wotaskrelation(wotaskrelationid bigint primary key, wonum varchar(20), siteid varchar(8), predwonum varchar(20), predrefwonum varchar(20), predtaskid varchar(20), reltype varchar(2), leadlaghours float);
merge into maxobject(objectname, classname, entityname, uniquecolumn) key(objectname) values ('GLCOMPONENTS', 'psdi.app.financial.GLComponentsSet', null, null), ('GLNAVSEGMENT', null, null, null),
  ('WMASSIGNMENT', 'psdi.app.workorder.WMAssignmentSet', 'ASSIGNMENT', 'ASSIGNMENTID'), ('DISPATCHASSIGN', 'psdi.app.workorder.virtual.DispatchAssignSet', null, null),
  ('LABORCRAFTRATE', 'psdi.app.labor.LaborCraftRateSet', null, null), ('AMCREW', 'com.ibm.tivoli.maximo.amcrew.app.AMCrewSet', null, null), ('QUERY', 'psdi.app.signature.QuerySet', null, null),
  ('INVENTORY', 'psdi.app.inventory.Inventory', null, null), ('MR', 'psdi.app.mr.MRSet', null, null), ('MRLINE', 'psdi.app.mr.MRLineSet', null, null),
  ('DOCLINKS', 'psdi.app.doclink.DoclinksSet', null, null), ('KPIMAIN', 'psdi.app.kpi.KPI', null, null), ('WOTASKLOOKUP', null, null, null),
  ('WOTASKRELATION', 'psdi.app.workorder.WOTaskRelation', null, null);
merge into maxattribute(objectname, attributename, maxtype, defaultvalue) key(objectname, attributename) values ('GLNAVSEGMENT', 'SEGMENTNAME', 'ALN', null), ('DISPATCHASSIGN', 'PRINTREPORT', 'YORN', '0'), ('DISPATCHASSIGN', 'REPORTNAME', 'ALN', null),
  ('MR', 'STATUS', null, 'DRAFT'), ('WOTASKLOOKUP', 'WONUM', 'ALN', null), ('WOTASKLOOKUP', 'DISPLAYWONUM', 'ALN', null), ('WOTASKLOOKUP', 'TASKID', 'ALN', null),
  ('WOTASKLOOKUP', 'PARENT', 'ALN', null), ('WOTASKLOOKUP', 'SITEID', 'ALN', null), ('WOTASKLOOKUP', 'DESCRIPTION', 'ALN', null), ('WOTASKLOOKUP', 'RELTYPE', 'ALN', 'FS'),
  ('WOTASKLOOKUP', 'LEADLAGHOURS', 'FLOAT', '0');
merge into maxrelationship(name, parent, child, whereclause) key(name, parent) values ('DISPATCHASSIGN', 'WMASSIGNMENT', 'DISPATCHASSIGN', null),
  ('WORKORDER', 'WMASSIGNMENT', 'WORKORDER', 'wonum = :wonum and siteid = :siteid'), ('LABOR', 'LABORCRAFTRATE', 'LABOR', 'laborcode = :laborcode and orgid = :orgid'),
  ('MRLINE', 'MR', 'MRLINE', 'mrnum = :mrnum and siteid = :siteid'), ('DOCLINKS', 'MRLINE', 'DOCLINKS', 'ownertable = ''MRLINE'' and ownerid = :mrlineid'),
  ('DOCLINKS', 'MR', 'DOCLINKS', 'ownertable = ''MR'' and ownerid = :mrid'), ('DOCLINKS', 'WORKORDER', 'DOCLINKS', 'ownertable = ''WORKORDER'' and ownerid = :workorderid'),
  ('ALLKPIS', 'KPITEMPLATE', 'KPIMAIN', 'kpitemplatenum = :kpitemplatenum'), ('KPITEMPLATES', 'KPITEMPLATE', 'KPITEMPLATE', 'parent = :kpitemplatenum'),
  ('WOSIBLINGS', 'WORKORDER', 'WORKORDER', 'parent = :parent and siteid = :siteid'), ('SHOWCHILDREN', 'WORKORDER', 'WORKORDER', 'parent = :wonum and siteid = :siteid and istask = 1'),
  ('WOTASKLOOKUP', 'WORKORDER', 'WOTASKLOOKUP', null), ('WOTASKRELATION', 'WORKORDER', 'WOTASKRELATION', 'wonum = :wonum and siteid = :siteid'),
  ('INVCONSIGNMENT', 'INVENTORY', 'INVENTORY', 'inventoryid = :inventoryid');
insert into synonymdomain(domainid, value, maxvalue, defaults) values ('ASSTAT', 'STARTED', 'STARTED', 1), ('ASSTAT', 'INTERRUPTED', 'INTERRUPTED', 1),
  ('LABORSTATUS', 'ACTIVE', 'ACTIVE', 1), ('LABORSTATUS', 'INACTIVE', 'INACTIVE', 1), ('MRSTATUS', 'DRAFT', 'DRAFT', 1), ('MRSTATUS', 'WAPPR', 'WAPPR', 1), ('MRSTATUS', 'APPR', 'APPR', 1);
create table skdproject(skdprojectid bigint primary key, name varchar(30), startdate timestamp, finishdate timestamp);
create table skdactivity(skdactivityid bigint primary key, id varchar(20), skdprojectid bigint, wonum varchar(20), siteid varchar(8), startdate timestamp);
create table skdconstraint(skdconstraintid bigint primary key, skdprojectid bigint, fromid varchar(20), toid varchar(20), constrainttype varchar(20), leadlaghours double, optimize smallint default 0);
merge into maxobject(objectname, classname) key(objectname) values ('SKDEDITCONSTRAINT', 'com.ibm.tivoli.maximo.skd.app.virtual.SKDEditConstraintSet');
merge into maxattribute(objectname, attributename, maxtype) key(objectname, attributename) values ('SKDEDITCONSTRAINT', 'SOURCE', 'ALN'), ('SKDEDITCONSTRAINT', 'TARGET', 'ALN'),
  ('SKDEDITCONSTRAINT', 'CONSTRAINTTYPE', 'ALN'), ('SKDEDITCONSTRAINT', 'LEADLAGHOURS', 'FLOAT'), ('SKDEDITCONSTRAINT', 'OPTIMIZE', 'YORN'), ('SKDEDITCONSTRAINT', 'FROM', 'YORN'),
  ('SKDEDITCONSTRAINT', 'PREDWONUMTASKID', 'ALN'), ('SKDEDITCONSTRAINT', 'PREDDESC', 'ALN'), ('SKDEDITCONSTRAINT', 'SUCCWONUMTASKID', 'ALN'), ('SKDEDITCONSTRAINT', 'SUCCDESC', 'ALN'),
  ('SKDEDITCONSTRAINT', 'PARENTPREDWONUM', 'ALN'), ('SKDEDITCONSTRAINT', 'PARENTPREDDESC', 'ALN'), ('SKDEDITCONSTRAINT', 'PARENTSUCCWONUM', 'ALN'), ('SKDEDITCONSTRAINT', 'PARENTSUCCDESC', 'ALN');
merge into maxrelationship(name, parent, child, whereclause) key(name, parent) values ('WORKORDER', 'SKDACTIVITY', 'WORKORDER', 'wonum = :wonum and siteid = :siteid');
alter table skdproject add column calnum varchar(8);
alter table skdproject add column shiftnum varchar(100);
merge into maxobject(objectname, classname) key(objectname) values ('SKDPROJECT', 'com.ibm.tivoli.maximo.skd.app.SKDProject');
insert into maxservice(servicename, classname) values ('SYSTEM', 'psdi.app.system.SystemService'), ('SIGNATURE', 'psdi.app.signature.SignatureService');

-- data migration, interface tables, oslc
create table maxintobject(maxintobjectid bigint primary key, intobjectname varchar(30), description varchar(100), authapp varchar(30), defclass varchar(200));
create table maxintobjdetail(maxintobjdetailid bigint primary key, intobjectname varchar(30), objectname varchar(30), parentobjname varchar(30), objectorder int);
create table maxintobjcols(maxintobjcolsid bigint primary key, intobjectname varchar(30), objectname varchar(30), name varchar(50), ifacetbcolname varchar(50));
alter table maxapps add column if not exists apptype varchar(10);
create table oslcquery(oslcqueryid bigint primary key, intobjectname varchar(30), app varchar(30), clausename varchar(50), description varchar(100));
create table oslcresource(oslcresourceid bigint primary key, intobjectname varchar(30), oslcnamespace varchar(200), defaultnamespace varchar(200));
create table oslcpropmap(oslcpropmapid bigint primary key, intobjectname varchar(30), objectname varchar(30), attributename varchar(50), propname varchar(50), propns varchar(200), resourceref smallint default 0);
create table oslcnamespace(prefix varchar(20) primary key, namespace varchar(200));
create table oslctemplate(oslctemplateid bigint primary key, intobjectname varchar(30), templatename varchar(30), pagesize int, selectclause varchar(500), savedquery varchar(50));
create table dmcompare(pkgname varchar(50), jobnum varchar(20), status varchar(20));
create table dmcomparemsg(pkgname varchar(50), jobnum varchar(20), msgtype int, message varchar(500));
insert into maxrelationship(name, parent, child, whereclause) values ('OSLCQUERY', 'MAXINTOBJECT', 'OSLCQUERY', 'intobjectname = :intobjectname');
insert into maxattribute(objectname, attributename, maxtype, classname) values ('OSLCQUERY', 'APP', 'UPPER', 'com.ibm.tivoli.maximo.oslc.provider.app.FldOslcQueryAppName'),
  ('POLINE', 'GLDEBITACCT', 'GL', null);
insert into maxservice(servicename, classname) values ('MIC', 'psdi.iface.mic.MicService'), ('DM', 'psdi.dm.DMService');
insert into maxpropvalue(propname, propvalue) values ('mxe.oslc.attachmentstorage', 'com.ibm.tivoli.maximo.oslc.provider.FileAttachmentStorage'),
  ('mxe.oslc.webappurl', 'http://localhost/oslc/'), ('mxe.dm.sourcename', 'SOURCE');
insert into synonymdomain(domainid, value, maxvalue, defaults) values ('URLTYPE', 'FILE', 'FILE', 1), ('URLTYPE', 'WWW', 'WWW', 1);
insert into maxintobject(maxintobjectid, intobjectname, description, authapp) values (1, 'MXPO', 'Purchase orders', 'PO');
insert into maxintobjdetail(maxintobjdetailid, intobjectname, objectname, parentobjname, objectorder) values (1, 'MXPO', 'PO', null, 1),
  (2, 'MXPO', 'POLINE', 'PO', 2);
insert into maxintobjcols(maxintobjcolsid, intobjectname, objectname, name, ifacetbcolname) values (1, 'MXPO', 'PO', 'PONUM', null), (2, 'MXPO', 'PO', 'SITEID', null),
  (3, 'MXPO', 'PO', 'DESCRIPTION', null), (4, 'MXPO', 'PO', 'STATUS', null), (5, 'MXPO', 'PO', 'TOTALCOST', null), (6, 'MXPO', 'POLINE', 'POLINENUM', null),
  (7, 'MXPO', 'POLINE', 'DESCRIPTION', 'POLINE_DESCRIPTION'), (8, 'MXPO', 'POLINE', 'GLDEBITACCT', null);
insert into oslcnamespace(prefix, namespace) values ('oslc', 'urn:oslc:core#'), ('eam', 'urn:eam:po#'), ('dcterms', 'urn:dcterms#');
insert into oslcresource(oslcresourceid, intobjectname, oslcnamespace, defaultnamespace) values (1, 'MXPO', 'urn:eam:po#', 'urn:eam:po#');
insert into oslcpropmap(oslcpropmapid, intobjectname, objectname, attributename, propname, propns, resourceref) values
  (1, 'MXPO', 'PO', 'DESCRIPTION', 'title', 'urn:dcterms#', 0), (2, 'MXPO', 'PO', 'SITEID', 'site', null, 1);
