"""Stand-in for the app's backend (the real one cannot be had): the publicity board (公示台).

api.md rows #57-#62:
* get_publics.php?action=search [&is_up=0|1] [&uid=N] [&stype=title&sinfo=kw] &start&end -> publicities,
  newest first: {id, uid, title, img, content (URL-encoded: the editor decodes a reopened draft),
  link_url, builttime, endtime, is_up, is_link}. The list sends is_up=1, the own list (draft list) is_up and uid.
* post_public.php (multipart) action=add | edit+id: uid, title, content, is_up (0 saved, 1 published),
  builttime, endtime; only the author may edit. GET ?action=del&id=N&uid=N deletes the author's own item.
  Dates are stored as yyyy-MM-dd (like a DATE column): the date picker sends "2016-9-5", and the list
  compares endtime with today as a string.
* post_public_back.php (multipart) action=add: w_p_id, uid, content -> a suggestion on a publicity.
* detail.php?id=N -> the publicity's page (title, dates, content, number of suggestions), its link_url.
"""
import datetime
from html import escape
from urllib.parse import quote

from core import route, ok, fail, page, url

SCHEMA = '''
CREATE TABLE publicity (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL,
    title TEXT NOT NULL DEFAULT '', content TEXT NOT NULL DEFAULT '', img TEXT NOT NULL DEFAULT '',
    is_up INTEGER NOT NULL DEFAULT 0, builttime TEXT NOT NULL DEFAULT '', endtime TEXT NOT NULL DEFAULT '',
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')),
    updatetime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE public_back (id INTEGER PRIMARY KEY AUTOINCREMENT, w_p_id INTEGER NOT NULL,
    uid INTEGER NOT NULL, content TEXT NOT NULL,
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
'''
DETAIL = '/api/moudle/work/public/detail.php'


def seed(db):
    db.executemany('INSERT INTO publicity (uid, title, content, is_up, builttime, endtime) '
                   'VALUES (1, ?, ?, 1, ?, ?)', [
                       ('2015年度先进职工评选结果公示', '经评选，以下同志拟评为先进职工。', '2015-12-20', '2015-12-31'),
                       ('职工疗休养名单公示', '以下职工参加本年度疗休养，公示期七天。', '2016-03-01', '2099-12-31')])


def day(v):
    """'2016-9-5' -> '2016-09-05'; anything else is kept as sent."""
    try:
        return datetime.date(*map(int, v.strip().split('-'))).isoformat()
    except (TypeError, ValueError):
        return v


def item(r):
    d = dict(r)
    d.update(id=str(r['id']), uid=str(r['uid']), is_up=str(r['is_up']), is_link='0',
             content=quote(r['content'], safe=''), link_url=url(DETAIL + '?id=%d' % r['id']))
    return d


@route('/api/moudle/work/public/get_publics.php', 'search')
def publics(req):
    where, args = ['title LIKE ?'], ['%' + req.p('sinfo') + '%']
    for k in ('is_up', 'uid'):
        if req.p(k):
            where.append(k + ' = ?')
            args.append(req.int(k))
    rows = req.db.execute('SELECT * FROM publicity WHERE ' + ' AND '.join(where)
                          + ' ORDER BY id DESC LIMIT ? OFFSET ?',
                          args + [req.int('end', -1), req.int('start')]).fetchall()
    return ok([item(r) for r in rows]) if rows else fail('没有数据')


@route('/api/moudle/work/public/post_public.php', 'add')
@route('/api/moudle/work/public/post_public.php', 'edit')
def post_public(req):
    uid = req.int('uid')
    if not req.db.execute('SELECT 1 FROM users WHERE id = ?', (uid,)).fetchone():
        return fail('用户不存在')
    vals = dict(title=req.p('title'), content=req.p('content'), is_up=req.int('is_up'),
                builttime=day(req.p('builttime')), endtime=day(req.p('endtime')))
    if req.action == 'add':
        cur = req.db.execute('INSERT INTO publicity (uid, %s) VALUES (?, ?, ?, ?, ?, ?)' % ', '.join(vals),
                             [uid] + list(vals.values()))
        return ok(None, '发布成功' if vals['is_up'] else '保存成功', id=cur.lastrowid)
    cur = req.db.execute('UPDATE publicity SET %s, updatetime = datetime(\'now\', \'localtime\') '
                         'WHERE id = ? AND uid = ?' % ', '.join(k + ' = ?' for k in vals),
                         list(vals.values()) + [req.int('id'), uid])
    return ok(None, '修改成功') if cur.rowcount else fail('公示不存在')


@route('/api/moudle/work/public/post_public.php', 'del')
def del_public(req):
    cur = req.db.execute('DELETE FROM publicity WHERE id = ? AND uid = ?', (req.int('id'), req.int('uid')))
    return ok(None, '删除成功') if cur.rowcount else fail('公示不存在')


@route('/api/moudle/work/public/post_public_back.php', 'add')
def post_back(req):
    if not req.p('content').strip():
        return fail('意见不能为空')
    if not req.db.execute('SELECT 1 FROM publicity WHERE id = ?', (req.int('w_p_id'),)).fetchone():
        return fail('公示不存在')
    req.db.execute('INSERT INTO public_back (w_p_id, uid, content) VALUES (?, ?, ?)',
                   (req.int('w_p_id'), req.int('uid'), req.p('content')))
    return ok(None, '提交成功')


@route(DETAIL)
def public_page(req):
    r = req.db.execute('SELECT * FROM publicity WHERE id = ?', (req.int('id'),)).fetchone()
    if r is None:
        return page('公示', '<p>该公示不存在</p>')
    n = req.db.execute('SELECT COUNT(*) FROM public_back WHERE w_p_id = ?', (r['id'],)).fetchone()[0]
    return page(r['title'], '<h2>%s</h2><p>%s 至 %s</p><div>%s</div><p>已收到意见 %d 条</p>' % (
        escape(r['title']), escape(r['builttime']), escape(r['endtime']),
        escape(r['content']).replace('\n', '<br>'), n))
