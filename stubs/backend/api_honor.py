"""Stand-in for the app's backend (the real one cannot be had): the honour wall ("荣誉墙").

api.md section 1.6 rows #49-#52 (all under /api/moudle/work/honor/).

* get_honor_type_p_b.php  honour groups data[]{id, name}
* get_honor_type_p_s.php  award types of group tid: data[]{id, name}
* get_honor_type_w.php    units data[]{id, name} (api_user's unit table)
* get_honors.php          honours of group w_h_t_p_b_id (the last of the repeated keys), newest
                          first, filtered by w_h_t_p_s_id (type), builttime (a year yyyy) and
                          w_h_t_w_id (unit) when given; none -> status 0.  Each row's link_url
                          is its page honor.php?id=N.
Seed honours are dated relative to this year, so that the year filter has current rows.  The last
group's honours carry no award type, so its type list answers status 0.
"""
import datetime
from html import escape

from core import route, ok, fail, page, url

SCHEMA = '''
CREATE TABLE honor_group (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE honor_type (id INTEGER PRIMARY KEY, gid INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE honor (id INTEGER PRIMARY KEY AUTOINCREMENT, gid INTEGER NOT NULL, tid INTEGER NOT NULL,
    unit_id INTEGER NOT NULL, name TEXT NOT NULL, content TEXT NOT NULL, builttime TEXT NOT NULL);
'''
H = '/api/moudle/work/honor/'
GROUPS = ['全国劳动模范', '省部级劳动模范', '集团劳动模范', '集团先进集体']
TYPES = [(1, '全国劳动模范'), (1, '全国五一劳动奖章'), (2, '省级劳动模范'), (2, '部级劳动模范'),
         (3, '集团劳动模范'), (3, '集团先进工作者')]
NAMES = '赵刚 钱敏 孙立 周平 吴强 郑芳 冯涛 陈静 褚亮 卫东 蒋华 沈洁'.split()


def seed(db):
    db.executemany('INSERT INTO honor_group VALUES (?, ?)', list(enumerate(GROUPS, 1)))
    db.executemany('INSERT INTO honor_type (gid, name) VALUES (?, ?)', TYPES)
    year = datetime.date.today().year
    for i, name in enumerate(NAMES):   # per group: types t1,t2,t1,t2; units 1..4; years Y, Y, Y-1, Y-3
        gid = i // 4 + 1
        db.execute('INSERT INTO honor (gid, tid, unit_id, name, content, builttime) VALUES (?, ?, ?, ?, ?, ?)',
                   (gid, 2 * gid - 1 + i % 2, i % 4 + 1, name, '%s同志爱岗敬业，成绩突出。' % name,
                    '%d-0%d-01' % (year - (0, 0, 1, 3)[i % 4], i % 4 + 4)))
    db.execute('INSERT INTO honor (gid, tid, unit_id, name, content, builttime) VALUES (4, 0, 2, ?, ?, ?)',
               ('第一研究院', '全院上下团结协作，成绩突出。', '%d-03-01' % year))


def id_names(rows):
    return ok([dict(r, id=str(r['id'])) for r in rows]) if rows else fail('暂无数据')


@route(H + 'get_honor_type_p_b.php', 'search')
def groups(req):
    return id_names(req.db.execute('SELECT id, name FROM honor_group ORDER BY id').fetchall())


@route(H + 'get_honor_type_p_s.php', 'search')
def types(req):
    return id_names(req.db.execute('SELECT id, name FROM honor_type WHERE gid = ? ORDER BY id LIMIT ? OFFSET ?',
                                   (req.int('tid'), req.int('end', -1), req.int('start'))).fetchall())


@route(H + 'get_honor_type_w.php', 'search')
def units(req):
    return id_names(req.db.execute('SELECT id, name FROM unit ORDER BY id').fetchall())


@route(H + 'get_honors.php', 'search')
def honors(req):
    where, args = ['h.gid = ?'], [req.int('w_h_t_p_b_id')]
    for key, col in (('w_h_t_p_s_id', 'h.tid'), ('w_h_t_w_id', 'h.unit_id'), ('builttime', 'substr(h.builttime, 1, 4)')):
        if req.p(key):
            where.append('%s = ?' % col)
            args.append(req.p(key))
    rows = req.db.execute(
        'SELECT h.id, h.name, h.content, h.builttime, h.gid, h.tid, h.unit_id, g.name bname, t.name sname, '
        'n.name unit_name FROM honor h JOIN honor_group g ON g.id = h.gid LEFT JOIN honor_type t ON t.id = h.tid '
        'JOIN unit n ON n.id = h.unit_id WHERE %s ORDER BY h.builttime DESC, h.id LIMIT ? OFFSET ?' % ' AND '.join(where),
        args + [req.int('end', -1), req.int('start')]).fetchall()
    if not rows:
        return fail('暂无数据')
    return ok([dict(id=str(r['id']), name=r['name'], title=r['name'], content=r['content'], img='',
                    w_h_t_p_b_id=str(r['gid']), w_h_t_p_s_id=str(r['tid']), w_h_t_w_id=str(r['unit_id']),
                    bname=r['bname'], sname=r['sname'], wname=r['unit_name'], unit_name=r['unit_name'],
                    builttime=r['builttime'], createtime=r['builttime'], updatetime=r['builttime'],
                    year=r['builttime'][:4], is_link='0', is_up='1',
                    link_url=url(H + 'honor.php?id=%d' % r['id'])) for r in rows],
              start=req.int('start'), end=req.int('end'))


@route(H + 'honor.php')
def honor_page(req):
    r = req.db.execute('SELECT h.*, t.name sname, n.name unit_name FROM honor h LEFT JOIN honor_type t ON t.id = h.tid '
                       'JOIN unit n ON n.id = h.unit_id WHERE h.id = ?', (req.int('id'),)).fetchone()
    if not r:
        return page('没有该荣誉', '<p>没有该荣誉</p>')
    return page(r['name'], '<h3>%s</h3><p>%s %s %s</p><p>%s</p>' % tuple(
        escape(r[k] or '') for k in ('name', 'sname', 'unit_name', 'builttime', 'content')))
