-- Stands in for the asset database that the authentication provider reads: only the tables and columns its SQL uses.
create table maxuser (userid varchar(30) primary key, loginid varchar(50));
create table maxgroup (groupname varchar(30) primary key);
create table groupuser (userid varchar(30), groupname varchar(30));
create table person (personid varchar(30) primary key, locale varchar(10));
create table maxpropvalue (propname varchar(50) primary key, propvalue varchar(255));
