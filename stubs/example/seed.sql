-- Example data for the README's requests: two policies (purchase in two versions), their
-- properties, attachment shapes and uploads, and two output tasks. Their files are in
-- example/doccenter. Running it again starts the example afresh.
DELETE FROM APP_ACT_COE_PAL_REPOSITORY;
DELETE FROM APP_ACT_COE_PAL_PROP;
DELETE FROM APP_ACT_COE_PAL_SHAPE;
DELETE FROM APP_ACT_COE_PAL_UPFILE;
DELETE FROM APP_ACT_COE_PAL_OUTPUT_TASK;
DELETE FROM BO_ACT_TEXT_DERIVATION;
DELETE FROM BO_ACT_TEXT_ORIGIN_EXPORT;

INSERT INTO APP_ACT_COE_PAL_REPOSITORY (ID, WSID, PLNAME, PLVER, PLMETHODID, PLVERSIONID) VALUES
('purchase-v1', 'ws1', '采购管理制度', 1, 'control.policy', 'purchase'),
('purchase-v2', 'ws1', '采购管理制度', 12, 'control.policy', 'purchase'),
('travel-v1', 'ws1', '差旅管理制度', 1, 'control.policy', 'travel');

INSERT INTO APP_ACT_COE_PAL_PROP (PLID, PROPERTYID, PROPERTYVALUE) VALUES
('purchase-v1', 'Issuing_department', '采购部'),
('purchase-v1', 'Drafted_and_revised_by', '张三'),
('purchase-v1', 'Drafted_and_revised_date', '2025-01-15 09:00:00'),
('purchase-v1', 'approver', '赵六'),
('purchase-v1', 'Contents_and_reasons_for_revision', '首次发布'),
('purchase-v2', 'Issuing_department', 'R&D采购部'),
('purchase-v2', 'Drafted_and_revised_by', '张三'),
('purchase-v2', 'Drafted_and_revised_date', '2026-03-05 10:00:00'),
('purchase-v2', 'auditor', '李四'),
('purchase-v2', 'reviewer', '王五'),
('purchase-v2', 'approver', '赵六'),
('purchase-v2', 'Contents_and_reasons_for_revision', '修订审批流程'),
('purchase-v2', 'Purpose', '规范公司采购行为。'),
('purchase-v2', 'T_supplementary_articles', '本制度自发布之日起施行。'),
('purchase-v2', 'term', '{"table":[{"id":"table_head","name":"术语","desc":"定义"},{"id":"t1","name":"采购","desc":"购买物资或服务的活动"}]}'),
('purchase-v2', 'Organizational_role', '{"table":[{"id":"r1","name":"采购部","desc":"统一组织采购"}]}'),
('purchase-v2', 'application', '全公司'),
('purchase-v2', 'file_number', 'ZD-CG-001'),
('purchase-v2', 'effective_date', '2026-04-01'),
('purchase-v2', 'P_versions', 'V1.2'),
('purchase-v2', 'Process_Architecture_L1', '运营管理'),
('purchase-v2', 'Process_Architecture_L2', '采购管理'),
('purchase-v2', 'Process_Architecture_L3', '采购执行'),
('purchase-v2', 'Process_Architecture_L4', '采购申请'),
('travel-v1', 'Purpose', '规范差旅费用。'),
('travel-v1', 'term', '{"table":[]}'),
('travel-v1', 'Organizational_role', '{"table":[]}');

INSERT INTO APP_ACT_COE_PAL_SHAPE (PLID, ID, TYPE, NAME, NUMBER) VALUES
('purchase-v2', 'obj_reg_purchase', 'regulation', '制度正文', 1),
('travel-v1', 'obj_reg_travel', 'I/O_L4', '制度正文', 1);

INSERT INTO APP_ACT_COE_PAL_UPFILE (UUID, PL_UUID, SHAPE_UUID, TYPE, FILENAME) VALUES
('u1', 'purchase-v2', 'obj_reg_purchase', 's', '采购管理制度正文.docx'),
('u2', 'travel-v1', 'obj_reg_travel', 's', '差旅管理制度正文.docx');

INSERT INTO APP_ACT_COE_PAL_OUTPUT_TASK (ID, WSID, TEAMID, TASKNAME, PROFILEID, USERID) VALUES
('task-list', 'ws1', 'team1', '流程清单', 'output', 'admin'),
('task-step', 'ws1', 'team1', '步骤横表', 'output', 'admin');
