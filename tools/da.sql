-- The OBD fault-code dictionary that OBDDAO reads from res/raw/da (copied to da.wav on the phone).
-- Build it with:  rm -f src/main/res/raw/da && sqlite3 src/main/res/raw/da < tools/da.sql
-- A handful of generic SAE J2012 powertrain codes; user_version 6 is the VERSION that OBDDAO expects.
PRAGMA user_version = 6;

CREATE TABLE DICT_OBD (
    id INTEGER PRIMARY KEY,
    code TEXT NOT NULL,
    chineseName TEXT,
    englishName TEXT,
    category TEXT,
    discription TEXT,
    type TEXT,
    car TEXT
);

INSERT INTO DICT_OBD (code, chineseName, englishName, category, discription, type, car) VALUES
('P0100', '空气流量计电路故障', 'Mass or Volume Air Flow Circuit Malfunction', '燃油和空气计量', '发动机控制模块检测到空气流量计信号电路异常。常见原因：传感器损坏、插头松动或线束断路短路、进气管漏气。', '动力系统', '通用'),
('P0101', '空气流量计电路范围/性能故障', 'Mass or Volume Air Flow Circuit Range/Performance Problem', '燃油和空气计量', '空气流量计信号与发动机工况不符。常见原因：传感器脏污、进气系统漏气、空气滤清器堵塞。', '动力系统', '通用'),
('P0102', '空气流量计电路输入过低', 'Mass or Volume Air Flow Circuit Low Input', '燃油和空气计量', '空气流量计信号电压低于正常范围。常见原因：信号线对地短路或断路、传感器损坏。', '动力系统', '通用'),
('P0103', '空气流量计电路输入过高', 'Mass or Volume Air Flow Circuit High Input', '燃油和空气计量', '空气流量计信号电压高于正常范围。常见原因：信号线对电源短路、传感器损坏。', '动力系统', '通用'),
('P0110', '进气温度传感器电路故障', 'Intake Air Temperature Circuit Malfunction', '燃油和空气计量', '进气温度传感器信号电路异常。常见原因：传感器损坏、插头或线束故障。', '动力系统', '通用'),
('P0115', '发动机冷却液温度传感器电路故障', 'Engine Coolant Temperature Circuit Malfunction', '燃油和空气计量', '冷却液温度传感器信号电路异常，可能导致冷启动困难和油耗升高。常见原因：传感器损坏、线束或插头故障。', '动力系统', '通用'),
('P0117', '发动机冷却液温度传感器电路输入过低', 'Engine Coolant Temperature Circuit Low Input', '燃油和空气计量', '冷却液温度传感器信号电压过低。常见原因：信号线对地短路、传感器损坏。', '动力系统', '通用'),
('P0118', '发动机冷却液温度传感器电路输入过高', 'Engine Coolant Temperature Circuit High Input', '燃油和空气计量', '冷却液温度传感器信号电压过高。常见原因：信号线断路、插头接触不良、传感器损坏。', '动力系统', '通用'),
('P0120', '节气门/踏板位置传感器A电路故障', 'Throttle/Pedal Position Sensor/Switch A Circuit Malfunction', '燃油和空气计量', '节气门或油门踏板位置传感器A信号异常，可能引起加速无力或怠速不稳。常见原因：传感器磨损、线束故障。', '动力系统', '通用'),
('P0130', '氧传感器电路故障（第1排 传感器1）', 'O2 Sensor Circuit Malfunction (Bank 1 Sensor 1)', '燃油和空气计量', '第1排前氧传感器信号异常。常见原因：氧传感器老化或损坏、线束故障、排气管漏气。', '动力系统', '通用'),
('P0171', '系统过稀（第1排）', 'System Too Lean (Bank 1)', '燃油和空气计量', '第1排混合气过稀，燃油修正已到极限。常见原因：进气系统漏气、燃油压力不足、喷油嘴堵塞、空气流量计脏污。', '动力系统', '通用'),
('P0172', '系统过浓（第1排）', 'System Too Rich (Bank 1)', '燃油和空气计量', '第1排混合气过浓，燃油修正已到极限。常见原因：喷油嘴泄漏、燃油压力过高、空气滤清器堵塞。', '动力系统', '通用'),
('P0300', '检测到随机/多缸失火', 'Random/Multiple Cylinder Misfire Detected', '点火系统或失火', '发动机多个气缸或不固定的气缸发生失火，车辆抖动、加速无力。常见原因：火花塞、点火线圈、燃油供给或进气漏气。', '动力系统', '通用'),
('P0301', '检测到1缸失火', 'Cylinder 1 Misfire Detected', '点火系统或失火', '第1缸发生失火。常见原因：该缸火花塞或点火线圈损坏、喷油嘴故障、气缸压力不足。', '动力系统', '通用'),
('P0302', '检测到2缸失火', 'Cylinder 2 Misfire Detected', '点火系统或失火', '第2缸发生失火。常见原因：该缸火花塞或点火线圈损坏、喷油嘴故障、气缸压力不足。', '动力系统', '通用'),
('P0325', '爆震传感器1电路故障（第1排或单个传感器）', 'Knock Sensor 1 Circuit Malfunction (Bank 1 or Single Sensor)', '点火系统或失火', '爆震传感器信号电路异常，发动机会推迟点火以保护自身，动力下降。常见原因：传感器松动或损坏、线束故障。', '动力系统', '通用'),
('P0335', '曲轴位置传感器A电路故障', 'Crankshaft Position Sensor A Circuit Malfunction', '点火系统或失火', '曲轴位置传感器信号丢失或异常，可能导致无法启动或行驶中熄火。常见原因：传感器损坏、信号盘损坏、线束故障。', '动力系统', '通用'),
('P0340', '凸轮轴位置传感器电路故障', 'Camshaft Position Sensor Circuit Malfunction', '点火系统或失火', '凸轮轴位置传感器信号异常，可能导致启动困难。常见原因：传感器损坏、正时偏差、线束故障。', '动力系统', '通用'),
('P0400', '废气再循环流量故障', 'Exhaust Gas Recirculation Flow Malfunction', '辅助排放控制', '废气再循环（EGR）流量不正常。常见原因：EGR阀积碳卡滞、EGR管路堵塞、真空管泄漏。', '动力系统', '通用'),
('P0420', '催化系统效率低于阈值（第1排）', 'Catalyst System Efficiency Below Threshold (Bank 1)', '辅助排放控制', '第1排三元催化器转化效率下降，尾气排放可能超标。常见原因：三元催化器老化或中毒、后氧传感器故障、排气管漏气。', '动力系统', '通用'),
('P0440', '蒸发排放控制系统故障', 'Evaporative Emission Control System Malfunction', '辅助排放控制', '燃油蒸气回收系统故障。常见原因：油箱盖未拧紧或密封不良、炭罐电磁阀故障、管路泄漏。', '动力系统', '通用'),
('P0500', '车速传感器故障', 'Vehicle Speed Sensor Malfunction', '车速、怠速控制和辅助输入', '车速传感器信号异常，车速表可能不工作、变速器换挡异常。常见原因：传感器损坏、线束或插头故障。', '动力系统', '通用');
