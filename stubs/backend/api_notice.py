"""Stand-in for the app's backend (the real one cannot be had): notices (通知栏), api.md 1.9 #63-#72.

Tables: notice_type (id order = the app's "list position + 1"), notice (author uid, w_n_t_id, year taken
from builttime, is_up 0 draft / 1 published, imgs = uploaded image URLs one per line), notice_user
(notice_id, uid, from_uid, is_read): the recipients; from_uid = the author for the composer's
leader_uids, the forwarding user for post_notice turn.

* get_notices search (#63 list, #64 search): published notices the user received or wrote, newest
  first; year (yyyy of builttime), tid (type id, 0 = all), sinfo (in the title when stype=title,
  else title or content); start/end paging. An empty first page is status 1 without data (the
  refresh's "暂无数据"), an empty later page status 0 (the load's "没有数据啦~").
* get_notices admin (#65): the author's notices with is_up, as ReleaseBean rows (draft fields too).
* get_notice search (#67): data.userlist = every recipient with is_read; admin_turn (#68):
  data.leaderlist = the author's recipients, each with userlist = the users they forwarded it to.
* post_notice add/edit (#69/#70, file parts "0","1",...), turn (#71, user_uids JSON), del (#72, author only).
* notice.php?id=N&uid=U (every link_url): the notice page; loading it marks U as a reader.
"""
import re
from html import escape

from core import route, ok, fail, page, save_upload, url

SCHEMA = '''
CREATE TABLE notice_type (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE notice (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL,
    w_n_t_id INTEGER NOT NULL DEFAULT 1, unit_name TEXT NOT NULL DEFAULT '',
    number TEXT NOT NULL DEFAULT '', title TEXT NOT NULL, content TEXT NOT NULL DEFAULT '',
    is_up INTEGER NOT NULL DEFAULT 0, builttime TEXT NOT NULL DEFAULT '', imgs TEXT NOT NULL DEFAULT '',
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')),
    updatetime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE notice_user (notice_id INTEGER NOT NULL, uid INTEGER NOT NULL,
    from_uid INTEGER NOT NULL, is_read INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (notice_id, uid));
'''
TYPES = ['通知', '通报', '决定', '公告', '函']
P = '/api/moudle/work/notice/'


def seed(db):
    db.executemany('INSERT INTO notice_type (id, name) VALUES (?, ?)', list(enumerate(TYPES, 1)))
    for title, tid, day, content in [
            ('关于开展职工健步走活动的通知', 1, '2024-03-15', '各单位：\n请组织职工参加健步走活动。'),
            ('关于春节放假安排的通知', 1, '2025-01-20', '春节放假七天，请做好值班安排。'),
            ('关于表彰优秀工会小组的决定', 3, '2025-04-30', '经研究，决定表彰以下工会小组。')]:
        nid = db.execute('INSERT INTO notice (uid, w_n_t_id, unit_name, number, title, content, is_up,'
                         ' builttime) VALUES (1, ?, ?, ?, ?, ?, 1, ?)',
                         (tid, '集团总部', '工会〔%s〕1号' % day[:4], title, content, day)).lastrowid
        db.executemany('INSERT INTO notice_user (notice_id, uid, from_uid) VALUES (?, ?, 1)',
                       [(nid, 2), (nid, 3)])


def link(nid, uid):
    return url(P + 'notice.php?id=%d&uid=%d' % (nid, uid))


def ids(text):
    return [int(x) for x in re.findall(r'\d+', text or '')]


def item(db, n, uid):
    imgs = n['imgs'].split()
    name = db.execute('SELECT realname FROM users WHERE id = ?', (n['uid'],)).fetchone()
    return {'id': n['id'], 'uid': n['uid'], 'name': name[0] if name else '', 'unit_name': n['unit_name'],
            'title': n['title'], 'content': n['content'], 'number': n['number'],
            'img': imgs[0] if imgs else '', 'link_url': link(n['id'], uid), 'is_link': '0',
            'is_up': str(n['is_up']), 'w_n_t_id': n['w_n_t_id'], 'builttime': n['builttime'],
            'createtime': n['createtime'], 'updatetime': n['updatetime']}


@route(P + 'get_notice_type.php', 'search')
def notice_types(req):
    return ok(req.db.execute('SELECT id, name FROM notice_type ORDER BY id').fetchall())


@route(P + 'get_notices.php', 'search')
def notices(req):
    uid = req.int('uid')
    sql = ('SELECT * FROM notice WHERE is_up = 1 AND (uid = ? OR id IN '
           '(SELECT notice_id FROM notice_user WHERE uid = ?))')
    args = [uid, uid]
    if req.p('year').strip():
        sql += ' AND substr(builttime, 1, 4) = ?'
        args.append(req.p('year').strip())
    if req.int('tid') > 0:
        sql += ' AND w_n_t_id = ?'
        args.append(req.int('tid'))
    if req.p('sinfo').strip():
        like = '%' + req.p('sinfo').strip() + '%'
        if req.p('stype') == 'title':
            sql += ' AND title LIKE ?'
            args.append(like)
        else:
            sql += ' AND (title LIKE ? OR content LIKE ?)'
            args += [like, like]
    rows = req.db.execute(sql + ' ORDER BY builttime DESC, id DESC LIMIT ? OFFSET ?',
                          args + [req.int('end', -1), req.int('start')]).fetchall()
    if rows:
        return ok([item(req.db, n, uid) for n in rows])
    return ok(None, '暂无数据') if req.int('start') == 0 else fail('没有数据啦')


@route(P + 'get_notices.php', 'admin')
def own_notices(req):
    uid = req.int('uid')
    rows = req.db.execute('SELECT * FROM notice WHERE uid = ? AND is_up = ? ORDER BY id DESC LIMIT ? OFFSET ?',
                          (uid, req.int('is_up'), req.int('end', -1), req.int('start'))).fetchall()
    return ok([item(req.db, n, uid) for n in rows]) if rows else fail('暂无数据')


def readers(db, nid, where, arg):
    return [dict(id=r['id'], username=r['username'], head=r['head'], realname=r['realname'],
                 remark='', is_read=r['is_read'])
            for r in db.execute('SELECT u.id, u.username, u.head, u.realname, nu.is_read FROM notice_user nu '
                                'JOIN users u ON u.id = nu.uid WHERE nu.notice_id = ? AND ' + where +
                                ' ORDER BY u.id', (nid, arg))]


@route(P + 'get_notice.php', 'search')
def notice_detail(req):
    n = req.db.execute('SELECT * FROM notice WHERE id = ?', (req.int('id'),)).fetchone()
    if n is None:
        return fail('通知不存在')
    return ok(dict(item(req.db, n, req.int('uid')), userlist=readers(req.db, n['id'], '1 = ?', 1)))


@route(P + 'get_notice.php', 'admin_turn')
def notice_readers(req):
    n = req.db.execute('SELECT * FROM notice WHERE id = ?', (req.int('id'),)).fetchone()
    if n is None:
        return fail('通知不存在')
    leaders = readers(req.db, n['id'], 'nu.from_uid = ?', n['uid'])
    for r in leaders:
        r['userlist'] = readers(req.db, n['id'], 'nu.from_uid = ?', r['id'])
    return ok({'id': n['id'], 'title': n['title'], 'leaderlist': leaders})


@route(P + 'post_notice.php', 'add')
@route(P + 'post_notice.php', 'edit')
def save_notice(req):
    uid, title = req.int('uid'), req.p('title').strip()
    if not req.db.execute('SELECT 1 FROM users WHERE id = ?', (uid,)).fetchone():
        return fail('用户不存在')
    if not title:
        return fail('请输入标题')
    imgs = '\n'.join(save_upload(f) for f in uploads(req))
    vals = dict(w_n_t_id=req.int('w_n_t_id', 1), unit_name=req.p('unit_name'), number=req.p('number'),
                title=title, content=req.p('content'), is_up=1 if req.int('is_up') == 1 else 0,
                builttime=req.p('builttime'))
    if req.action == 'add':
        vals.update(uid=uid, imgs=imgs)
        nid = req.db.execute('INSERT INTO notice (%s) VALUES (%s)' % (','.join(vals), ','.join('?' * len(vals))),
                             list(vals.values())).lastrowid
    else:
        nid = req.int('id')
        if not req.db.execute('SELECT 1 FROM notice WHERE id = ? AND uid = ?', (nid, uid)).fetchone():
            return fail('通知不存在')
        if imgs:
            vals['imgs'] = imgs
        req.db.execute("UPDATE notice SET %s, updatetime = datetime('now', 'localtime') WHERE id = ?"
                       % ', '.join(k + ' = ?' for k in vals), list(vals.values()) + [nid])
    to = ids(req.p('leader_uids'))
    if to:
        req.db.execute('DELETE FROM notice_user WHERE notice_id = ? AND from_uid = ?', (nid, uid))
        req.db.executemany('INSERT OR IGNORE INTO notice_user (notice_id, uid, from_uid) VALUES (?, ?, ?)',
                           [(nid, u, uid) for u in to if u != uid])
    return ok({'id': nid}, '发布成功' if vals['is_up'] else '保存成功')


def uploads(req):
    """The file parts keyed "0", "1", ... in order."""
    out, i = [], 0
    while req.files(str(i)):
        out += req.files(str(i))
        i += 1
    return out


@route(P + 'post_notice.php', 'turn')
def turn_notice(req):
    uid, nid = req.int('uid'), req.int('id')
    if not req.db.execute('SELECT 1 FROM notice WHERE id = ? AND is_up = 1', (nid,)).fetchone():
        return fail('通知不存在')
    to = [u for u in ids(req.p('user_uids')) if u != uid]
    if not to:
        return fail('请选择转发人')
    req.db.executemany('INSERT OR IGNORE INTO notice_user (notice_id, uid, from_uid) VALUES (?, ?, ?)',
                       [(nid, u, uid) for u in to])
    return ok(None, '转发成功')


@route(P + 'post_notice.php', 'del')
def del_notice(req):
    nid = req.int('id')
    if not req.db.execute('DELETE FROM notice WHERE id = ? AND uid = ?', (nid, req.int('uid'))).rowcount:
        return fail('通知不存在')
    req.db.execute('DELETE FROM notice_user WHERE notice_id = ?', (nid,))
    return ok(None, '删除成功')


@route(P + 'notice.php')
def notice_page(req):
    n = req.db.execute('SELECT * FROM notice WHERE id = ?', (req.int('id'),)).fetchone()
    if n is None:
        return page('通知', '<p>通知不存在</p>')
    req.db.execute('UPDATE notice_user SET is_read = 1 WHERE notice_id = ? AND uid = ?', (n['id'], req.int('uid')))
    kind = req.db.execute('SELECT name FROM notice_type WHERE id = ?', (n['w_n_t_id'],)).fetchone()
    body = '<h2>%s</h2><p>%s %s %s %s</p>%s%s' % (
        escape(n['title']), escape(kind[0] if kind else ''), escape(n['number']), escape(n['unit_name']),
        escape(n['builttime']), ''.join('<p>%s</p>' % escape(p) for p in n['content'].splitlines()),
        ''.join('<p><img src="%s" width="100%%"></p>' % escape(i) for i in n['imgs'].split()))
    return page(n['title'], body)

