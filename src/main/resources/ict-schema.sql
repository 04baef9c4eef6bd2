-- Tables of the intercompany reconciliation entities, columns named as their properties.
-- Reconciliation schemes; records refer to a scheme by its masterid.
create table ict_reconscheme (id bigint primary key, masterid bigint, number varchar(50), name varchar(100), transactiontype varchar(10));
-- Pulled amounts: one row per scheme, currency, org, oporg, account, assgrp and period, valid for
-- periods from period up to but not including endperiod.
create table ict_acctpuchamt (period bigint, endperiod bigint, reconscheme bigint, currency bigint, org bigint, oporg bigint,
    account bigint, assgrp bigint, pdebitfor decimal(23,10), pcreditfor decimal(23,10), pyeardebitfor decimal(23,10),
    pyearcreditfor decimal(23,10), pendfor decimal(23,10));
-- Account relation records: status 0 not matched, 1 partly matched, 2 matched; billstatus A saved,
-- B submitted, C audited; dc 1 debit, -1 credit.
create table ict_relacctrecord (id bigint primary key, billno varchar(50), org bigint, oporg bigint, reconscheme bigint,
    booktype bigint, period bigint, status varchar(1), billstatus varchar(1), dc varchar(2), currency bigint,
    amt decimal(23,10), amtloc decimal(23,10), amtbal decimal(23,10), amtballoc decimal(23,10), account bigint,
    assgrp bigint, edescription varchar(200), vouchertype varchar(50), vchcreator varchar(50), bizdate date,
    bookeddate date, remark varchar(200));
-- Cash-flow relation records: amounts in concurrency (convertamt) and in currency (amt); dc i inflow, o outflow.
create table ict_relcfrecord (id bigint primary key, billno varchar(50), org bigint, oporg bigint, reconscheme bigint,
    booktype bigint, period bigint, status varchar(1), billstatus varchar(1), dc varchar(2), currency bigint,
    concurrency bigint, convertamt decimal(23,10), amt decimal(23,10), convertamtbal decimal(23,10),
    amtbal decimal(23,10), cashflowitem bigint, assgrp bigint, edescription varchar(200), vouchertype varchar(50),
    vchcreator varchar(50), bizdate date, bookeddate date, remark varchar(200));
-- The records' table names and columns as the database stores them.
create view t_ict_relacctrecord as select org forgid, oporg foporgid, reconscheme fschemeid, status fstatus from ict_relacctrecord;
create view t_ict_relcfrecord as select org forgid, oporg foporgid, reconscheme fschemeid, status fstatus from ict_relcfrecord;
