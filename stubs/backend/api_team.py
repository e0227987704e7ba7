"""Stand-in for the app's backend (the real one cannot be had): teams ("班组天地").

api.md section 1.4 rows #32-#42 and the team pages of section 4 (all under /api/moudle/class/).

* get_class_type.php   brand teams: data[] = one {name, list[]} per category (命名/金牌/六好班组),
                       each team with is_fav for uid
* get_class.php        one team (id, uid): data = the team + is_support, support_number and
                       list[] = its activities {id, title, img, content, link_url, logo, name, builttime}
* post_class.php       fav / del_fav (cid, uid) -> status 1, also when already (not) followed, so a
                       stale button comes into step; support (cid, uid) -> 1, or 2 when liked before
* get_classes.php      with sinfo (stype=name): teams whose name holds sinfo (global search);
                       otherwise the teams uid follows (tid other than 0: of that category);
                       none -> status 0
* get_class_book.php / get_class_build.php   photo grids data[]{img}
* get_class_rule_type.php  rule types data[]{id, name, img, list[] = the newest 5 rules};
                       get_class_rules.php (tid, start, end) a type's rules, newest first.
                       Type 2 (各院制度) holds each unit's rules: with uid only the user's unit's.
* article_standard.php (the standards page), article.php?type=rule|act&id=N (a rule's or an
  activity's page): HTML built from the stored rows.
Seed images are small PNGs written to the uploads directory.
"""
import os
import struct
import zlib

import core
from core import route, ok, fail, page, url

SCHEMA = '''
CREATE TABLE team_type (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE team_do_type (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE team (id INTEGER PRIMARY KEY, name TEXT NOT NULL, tid INTEGER NOT NULL,
    do_tid INTEGER NOT NULL, unit_id INTEGER NOT NULL, logo TEXT NOT NULL, infor TEXT NOT NULL,
    content TEXT NOT NULL, builttime TEXT NOT NULL);
CREATE TABLE team_fav (uid INTEGER NOT NULL, cid INTEGER NOT NULL, PRIMARY KEY (uid, cid));
CREATE TABLE team_support (uid INTEGER NOT NULL, cid INTEGER NOT NULL, PRIMARY KEY (uid, cid));
CREATE TABLE team_act (id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER NOT NULL,
    title TEXT NOT NULL, img TEXT NOT NULL, content TEXT NOT NULL, builttime TEXT NOT NULL);
CREATE TABLE team_photo (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, img TEXT NOT NULL);
CREATE TABLE team_rule_type (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE team_rule (id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER NOT NULL,
    unit_id INTEGER NOT NULL, title TEXT NOT NULL, content TEXT NOT NULL, builttime TEXT NOT NULL);
CREATE TABLE team_standard (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,
    content TEXT NOT NULL);
'''
C = '/api/moudle/class/'


def png(name, rgb):
    """Writes a 16x16 one-colour PNG to the uploads and returns its URL."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = (b'\0' + bytes(rgb) * 16) * 16
    with open(os.path.join(core.UPLOAD_DIR, name), 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    return url('/uploads/' + name)


TEAMS = [  # name, category, professional type, unit
    ('星火班组', 1, 1, 2), ('攻坚班组', 1, 2, 3), ('启航班组', 1, 3, 1), ('精益班组', 2, 1, 2),
    ('匠心班组', 2, 2, 4), ('卓越班组', 3, 1, 5), ('先锋班组', 3, 3, 3)]


def seed(db):
    db.executemany('INSERT INTO team_type VALUES (?, ?)', [(1, '命名班组'), (2, '金牌班组'), (3, '六好班组')])
    db.executemany('INSERT INTO team_do_type VALUES (?, ?)', [(1, '生产型'), (2, '科研型'), (3, '服务型')])
    for i, (name, tid, do_tid, unit) in enumerate(TEAMS, 1):
        logo = png('team_logo_%d.png' % i, (200, 40 + 25 * i, 40))
        db.execute('INSERT INTO team VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)',
                   (i, name, tid, do_tid, unit, logo, '%s成立于%d年，以安全、质量、效率为本。' % (name, 2000 + i),
                    '%s的班组建设经验。' % name, '%d-0%d-15' % (2000 + i, 1 + i % 9)))
        for k in (1, 2):
            db.execute('INSERT INTO team_act (cid, title, img, content, builttime) VALUES (?, ?, ?, ?, ?)',
                       (i, '%s第%d次班组活动' % (name, k), png('team_act_%d_%d.png' % (i, k), (40, 90 * k, 200)),
                        '%s开展了技能比武和安全学习。' % name, '2016-0%d-0%d' % (k + 3, i)))
    for kind, n in (('book', 6), ('build', 4)):
        for k in range(n):
            db.execute('INSERT INTO team_photo (kind, img) VALUES (?, ?)',
                       (kind, png('team_%s_%d.png' % (kind, k), (30 * k, 120, 60))))
    db.executemany('INSERT INTO team_rule_type VALUES (?, ?)', [(1, '集团制度'), (2, '各院制度'), (3, '班组考核')])
    for k in range(1, 13):
        db.execute('INSERT INTO team_rule (tid, unit_id, title, content, builttime) VALUES (1, 0, ?, ?, ?)',
                   ('集团班组管理制度第%d号' % k, '第%d号制度的条款。' % k, '2016-%02d-01' % k))
    for unit in range(1, 6):
        for k in (1, 2, 3):
            db.execute('INSERT INTO team_rule (tid, unit_id, title, content, builttime) VALUES (2, ?, ?, ?, ?)',
                       (unit, '%s班组制度第%d号' % (db.execute('SELECT short_name FROM unit WHERE id = ?', (unit,)).fetchone()[0], k),
                        '本院班组制度的条款。', '2016-0%d-10' % k))
    db.executemany('INSERT INTO team_standard (title, content) VALUES (?, ?)',
                   [('班组建设标准', '组织健全、制度完善、管理规范。'), ('班组实践标准', '人人有事做，事事有人管。')])


# ---------------------------------------------------------------- brand teams

TEAM_SQL = ('SELECT c.id, c.name, c.infor, c.content, c.unit_id, COALESCE(n.name, \'\') unit_name, c.tid, '
            't.name t_name, c.do_tid, d.name do_t_name, c.logo, c.builttime, c.builttime createtime, '
            'c.builttime updatetime, (SELECT COUNT(*) FROM team_fav f WHERE f.cid = c.id AND f.uid = ?) is_fav '
            'FROM team c JOIN team_type t ON t.id = c.tid JOIN team_do_type d ON d.id = c.do_tid '
            'LEFT JOIN unit n ON n.id = c.unit_id ')


def teams(req, where='', args=()):
    rows = req.db.execute(TEAM_SQL + where + ' ORDER BY c.id LIMIT ? OFFSET ?',
                          (req.int('uid'),) + tuple(args) + (req.int('end', -1), req.int('start'))).fetchall()
    return [dict(r, id=str(r['id']), unit_id=str(r['unit_id']), tid=str(r['tid']), do_tid=str(r['do_tid']),
                 is_fav=str(min(r['is_fav'], 1))) for r in rows]


@route(C + 'get_class_type.php', 'search')
def brand(req):
    return ok([{'id': t['id'], 'name': t['name'], 'list': teams(req, 'WHERE c.tid = ?', (t['id'],))}
               for t in req.db.execute('SELECT * FROM team_type ORDER BY id')])


@route(C + 'get_classes.php', 'search')
def team_list(req):
    if 'sinfo' in req.params:
        rows = teams(req, 'WHERE c.name LIKE ?', ('%' + req.p('sinfo').strip() + '%',))
    else:
        rows = teams(req, 'WHERE c.id IN (SELECT cid FROM team_fav WHERE uid = ?) AND ? IN (0, c.tid)',
                     (req.int('uid'), req.int('tid')))
    return ok(rows) if rows else fail('暂无数据')


@route(C + 'get_class.php', 'search')
def detail(req):
    rows = teams(req, 'WHERE c.id = ?', (req.int('id'),))
    if not rows:
        return fail('没有该班组')
    d = rows[0]
    sup = req.db.execute('SELECT COUNT(*), SUM(uid = ?) FROM team_support WHERE cid = ?',
                         (req.int('uid'), req.int('id'))).fetchone()
    d.update(support_number=str(sup[0]), is_support='1' if sup[1] else '0',
             list=[dict(a, id=str(a['id']), logo=d['logo'], name=d['name'],
                        link_url=url(C + 'article.php?type=act&id=%d' % a['id']))
                   for a in req.db.execute('SELECT id, title, img, content, builttime FROM team_act '
                                           'WHERE cid = ? ORDER BY builttime DESC', (req.int('id'),))])
    return ok(d)


def mark(req, sql, again=None):
    key = (req.int('uid'), req.int('cid'))
    if not req.db.execute('SELECT 1 FROM team WHERE id = ?', key[1:]).fetchone() or not key[0]:
        return fail('没有该班组')
    return again if req.db.execute(sql, key).rowcount == 0 and again else ok(None, '成功')


@route(C + 'post_class.php', 'fav')
def fav(req):
    return mark(req, 'INSERT OR IGNORE INTO team_fav (uid, cid) VALUES (?, ?)')


@route(C + 'post_class.php', 'del_fav')
def del_fav(req):
    return mark(req, 'DELETE FROM team_fav WHERE uid = ? AND cid = ?')


@route(C + 'post_class.php', 'support')
def support(req):
    return mark(req, 'INSERT OR IGNORE INTO team_support (uid, cid) VALUES (?, ?)', fail('已经赞过', status=2))


# ---------------------------------------------------------------- photos, rules, pages

def photos(kind):
    def handler(req):
        rows = req.db.execute('SELECT img FROM team_photo WHERE kind = ? ORDER BY id LIMIT ? OFFSET ?',
                              (kind, req.int('end', -1), req.int('start'))).fetchall()
        return ok(rows) if rows else fail('暂无数据')
    return handler


route(C + 'get_class_book.php', 'search')(photos('book'))
route(C + 'get_class_build.php', 'search')(photos('build'))


def rules(req, tid, start, end):
    unit = req.db.execute('SELECT unit_id FROM users WHERE id = ?', (req.int('uid'),)).fetchone()
    rows = req.db.execute('SELECT id, title, \'\' img, content, builttime createtime, builttime updatetime, '
                          'builttime, 0 is_link FROM team_rule WHERE tid = ? AND ? IN (0, unit_id) '
                          'ORDER BY builttime DESC, id DESC LIMIT ? OFFSET ?',
                          (tid, unit[0] if unit and tid == 2 else 0, end, start)).fetchall()
    return [dict(r, link_url=url(C + 'article.php?type=rule&id=%d' % r['id'])) for r in rows]


@route(C + 'get_class_rule_type.php', 'search')
def rule_types(req):
    rows = req.db.execute('SELECT id, name, \'\' img FROM team_rule_type ORDER BY id LIMIT ? OFFSET ?',
                          (req.int('end', -1), req.int('start'))).fetchall()
    return ok([dict(t, list=rules(req, t['id'], 0, 5)) for t in rows]) if rows else fail('暂无数据')


@route(C + 'get_class_rules.php', 'search')
def rule_list(req):
    rows = rules(req, req.int('tid'), req.int('start'), req.int('end', -1))
    return ok(rows, start=req.p('start'), end=req.p('end')) if rows else fail('没有数据啦~')


@route(C + 'article_standard.php')
def standard_page(req):
    from html import escape
    return page('班组标准实践', ''.join('<h3>%s</h3><p>%s</p>' % (escape(r['title']), escape(r['content']))
                                  for r in req.db.execute('SELECT * FROM team_standard ORDER BY id')))


@route(C + 'article.php')
def article(req):
    from html import escape
    sql = {'rule': 'SELECT title, content, builttime, \'\' img FROM team_rule WHERE id = ?',
           'act': 'SELECT title, content, builttime, img FROM team_act WHERE id = ?'}.get(req.p('type'))
    r = sql and req.db.execute(sql, (req.int('id'),)).fetchone()
    if not r:
        return page('没有该文章', '<p>没有该文章</p>')
    return page(r['title'], '<h3>%s</h3><p>%s</p><p>%s</p>%s' % (
        escape(r['title']), escape(r['builttime']), escape(r['content']),
        '<img src="%s" width="100%%">' % escape(r['img']) if r['img'] else ''))
