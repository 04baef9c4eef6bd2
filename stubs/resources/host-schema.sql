-- Host stand-in (not the report platform's schema): the host's own tables that the reports read.
-- Organisations, with the parent of each.
create table bos_org (id bigint primary key, number varchar(50), name varchar(100), parent bigint);
-- Accounting periods; ids grow with time.
create table bd_periodtype (id bigint primary key, name varchar(100));
create table bd_period (id bigint primary key, number varchar(50), name varchar(100), periodyear int, periodtype bigint);
-- Accounting books: an org's main book gives its period type.
create table bd_accountbookstype (id bigint primary key, name varchar(100));
create table gl_accountbook (id bigint primary key, org bigint, booktype bigint, ismainbook boolean, periodtype bigint);
create table bd_currency (id bigint primary key, number varchar(50), name varchar(100));
create table bd_accountview (id bigint primary key, number varchar(50), name varchar(100), fullname varchar(200));
create table gl_cashflowitem (id bigint primary key, number varchar(50), name varchar(100), fullname varchar(200));
