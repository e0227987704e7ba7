"""Stand-in for the app's backend (the real one cannot be had): the policy library (政策库).

api.md rows #53-#56:
* get_policy_type_s.php?action=search&tid=2  -> the society categories {id, name} (policy_type.kind = tid)
* get_policys.php?action=search&tid=N&start&end -> the policies of type N, newest first, {id, title, img,
  link_url, builttime}; type 1 = group policies (集团政策), the society categories have ids 2..
  (the app puts the category id in tid); without tid (search) every type; stype=title&sinfo=kw filters.
* detail.php?id=N -> the policy's page (title, date, content), the link_url of each row.
Nothing in the app writes policies: they are seed data only.
"""
from html import escape

from core import route, ok, fail, page, url

SCHEMA = '''
CREATE TABLE policy_type (id INTEGER PRIMARY KEY, name TEXT NOT NULL, kind INTEGER NOT NULL);
CREATE TABLE policy (id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER NOT NULL,
    title TEXT NOT NULL, content TEXT NOT NULL DEFAULT '', img TEXT NOT NULL DEFAULT '',
    builttime TEXT NOT NULL);
'''
TYPES = [(1, '集团政策', 1), (2, '劳动就业', 2), (3, '社会保险', 2), (4, '医疗卫生', 2), (5, '住房保障', 2)]
GROUP = ['职工带薪休假实施办法', '职工教育培训管理规定', '困难职工帮扶办法', '职工疗休养管理办法',
         '劳动保护用品发放标准', '职工食堂管理规定', '工会会员管理办法', '职工文体活动经费管理办法',
         '女职工特殊权益保护规定', '职工合理化建议奖励办法', '青年职工成长计划', '退休职工慰问办法']
SOCIETY = {2: ['劳动合同法要点解读', '就业促进法实施细则', '最低工资标准调整通知'],
           3: ['养老保险缴费基数调整', '失业保险金申领办法'],
           4: ['医疗保险异地就医结算办法', '大病保险实施意见'],
           5: ['住房公积金提取管理办法', '公租房申请条件', '廉租住房补贴标准', '经济适用房购买办法',
               '住房补贴发放办法', '棚户区改造安置办法']}
DETAIL = '/api/moudle/work/policy/detail.php'


def seed(db):
    db.executemany('INSERT INTO policy_type (id, name, kind) VALUES (?, ?, ?)', TYPES)
    rows = [(1, t, i) for i, t in enumerate(GROUP)]
    rows += [(tid, t, i) for tid, ts in SOCIETY.items() for i, t in enumerate(ts)]
    db.executemany("INSERT INTO policy (tid, title, content, builttime) VALUES (?, ?, ?, "
                   "date('2016-01-01', '+' || ? || ' months'))",
                   [(tid, t, t + '全文：第一条 为保障职工合法权益，制定本办法。', i) for tid, t, i in rows])


@route('/api/moudle/work/policy/get_policy_type_s.php', 'search')
def policy_types(req):
    rows = req.db.execute('SELECT id, name FROM policy_type WHERE kind = ? ORDER BY id LIMIT ? OFFSET ?',
                          (req.int('tid', 2), req.int('end', -1), req.int('start'))).fetchall()
    return ok(rows) if rows else fail('没有数据')


@route('/api/moudle/work/policy/get_policys.php', 'search')
def policies(req):
    where, args = ['title LIKE ?'], ['%' + req.p('sinfo') + '%']
    if req.p('tid'):
        where.append('tid = ?')
        args.append(req.int('tid'))
    rows = req.db.execute('SELECT id, title, img, builttime FROM policy WHERE ' + ' AND '.join(where)
                          + ' ORDER BY builttime DESC, id DESC LIMIT ? OFFSET ?',
                          args + [req.int('end', -1), req.int('start')]).fetchall()
    data = [dict(r, id=str(r['id']), link_url=url(DETAIL + '?id=%d' % r['id'])) for r in rows]
    return ok(data) if data else fail('没有数据')


@route(DETAIL)
def policy_page(req):
    r = req.db.execute('SELECT * FROM policy WHERE id = ?', (req.int('id'),)).fetchone()
    if r is None:
        return page('政策', '<p>该政策不存在</p>')
    return page(r['title'], '<h2>%s</h2><p>%s</p><div>%s</div>' % (
        escape(r['title']), escape(r['builttime']), escape(r['content'])))
