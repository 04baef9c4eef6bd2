-- Sample data for the README's example: orgs A (101) and B (102) under group 100 trade with each
-- other under an account scheme (1) and a cash-flow scheme (2) over periods 202401 and 202402.
insert into bos_org values (100, 'G', '集团', null), (101, 'A', 'A公司', 100), (102, 'B', 'B公司', 100);
insert into bd_periodtype values (1, '自然期间');
insert into bd_period values (202401, '2024-01', '2024年1期', 2024, 1), (202402, '2024-02', '2024年2期', 2024, 1);
insert into bd_accountbookstype values (1, '主账簿');
insert into gl_accountbook values (1, 101, 1, true, 1), (2, 102, 1, true, 1);
insert into bd_currency values (1, 'CNY', '人民币');
insert into bd_accountview values (1122, '1122.01', '内部应收', '应收账款_内部应收'), (2202, '2202.01', '内部应付', '应付账款_内部应付');
insert into gl_cashflowitem values (11, 'CF01', '销售商品收到的现金', '经营活动_销售商品收到的现金'),
    (21, 'CF02', '购买商品支付的现金', '经营活动_购买商品支付的现金');
insert into ict_reconscheme values (1, 1, 'RS01', '往来对账', '1'), (2, 2, 'RS02', '现金流量对账', '2');
-- A sells to B: 1000 in January (matched on neither side yet), 500 in February (A partly matched, 200 open),
-- B books only 300 of it in February.
insert into ict_relacctrecord values
    (1, 'AR-001', 101, 102, 1, 1, 202401, '0', 'B', '1', 1, 1000, 1000, 1000, 1000, 1122, 0, '销售商品', '记', '张三', date '2024-01-15', date '2024-01-15', '一月销售'),
    (2, 'AP-001', 102, 101, 1, 1, 202401, '0', 'B', '-1', 1, 1000, 1000, 1000, 1000, 2202, 0, '采购商品', '记', '李四', date '2024-01-20', date '2024-01-20', '一月采购'),
    (3, 'AR-002', 101, 102, 1, 1, 202402, '1', 'A', '1', 1, 500, 500, 200, 200, 1122, 0, '销售商品', '记', '张三', date '2024-02-10', date '2024-02-10', '二月销售'),
    (4, 'AP-002', 102, 101, 1, 1, 202402, '0', 'B', '-1', 1, 300, 300, 300, 300, 2202, 0, '采购商品', '记', '李四', date '2024-02-18', date '2024-02-18', '二月采购');
-- B pays A 800 in February; A records the inflow, B only 600 of the outflow.
insert into ict_relcfrecord values
    (1, 'CF-001', 101, 102, 2, 1, 202402, '0', 'B', 'i', 1, 1, 800, 800, 800, 800, 11, 0, '收到货款', '记', '张三', date '2024-02-25', date '2024-02-25', '收款'),
    (2, 'CF-002', 102, 101, 2, 1, 202402, '0', 'B', 'o', 1, 1, 600, 600, 600, 600, 21, 0, '支付货款', '记', '李四', date '2024-02-26', date '2024-02-26', '付款');
