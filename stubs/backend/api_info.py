"""Stand-in for the app's backend: the info window (信息窗).

api.md rows #43-#48 (work/info); the favourites (#9, the 收藏 buttons) are in api_user.py.

* info_type(id, name): the category tabs; 1 集团新闻 (the composer always posts w_i_t_id=1), 2 基层动态.
* info: one item per row; is_up 1 = published (home tabs, more, search), 0 = draft (only the author's own
  list: get_infos with uid). Replies give content URL-encoded (the draft editor decodes it) and link_url =
  the given link when is_link is "1", else this item's page (detail.php?id=N, served while published).
"""
import base64
import datetime
from html import escape
from urllib.parse import quote_plus

from core import route, ok, fail, page, save_upload, url, Upload, Response

SCHEMA = '''
CREATE TABLE info_type (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE info (id INTEGER PRIMARY KEY AUTOINCREMENT, w_i_t_id INTEGER NOT NULL DEFAULT 1,
    uid INTEGER NOT NULL, ifrom TEXT NOT NULL DEFAULT '', title TEXT NOT NULL,
    content TEXT NOT NULL DEFAULT '', link_url TEXT NOT NULL DEFAULT '', is_link TEXT NOT NULL DEFAULT '0',
    is_up TEXT NOT NULL DEFAULT '0', img TEXT NOT NULL DEFAULT '', builttime TEXT NOT NULL DEFAULT '',
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')), updatetime TEXT NOT NULL DEFAULT '');
'''
DOT = base64.b64decode('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==')
INFO = '/api/moudle/work/info/'


def seed(db):
    db.executemany('INSERT INTO info_type (id, name) VALUES (?, ?)', [(1, '集团新闻'), (2, '基层动态')])
    img = save_upload(Upload('photo', 'news.png', 'image/png', DOT))
    rows = [(1, '集团召开第%d次职工代表大会' % i, '大会审议了工作报告，职工代表踊跃发言。', '2016-03-%02d' % i)
            for i in range(1, 13)]
    rows += [(2, t, '基层单位开展活动，职工积极参加。', '2016-04-0%d' % i)
             for i, t in enumerate(['一院举办职工运动会', '二院开展读书月活动', '三院慰问一线职工'], 1)]
    db.executemany("INSERT INTO info (w_i_t_id, uid, ifrom, title, content, is_up, img, builttime) "
                   "VALUES (?, 1, '集团工会', ?, ?, '1', ?, ?)", [(t, ti, c, img, b) for t, ti, c, b in rows])


def item(r):
    d = dict(r)
    d['from'] = d.pop('ifrom')
    d['content'] = quote_plus(d['content'])
    if d['is_link'] != '1':
        d['link_url'] = url(INFO + 'detail.php?id=%d' % r['id'])
    return d


@route(INFO + 'get_info_type.php', 'search')
def info_types(req):
    data = []
    for t in req.db.execute('SELECT id, name FROM info_type ORDER BY id'):
        rows = req.db.execute("SELECT * FROM info WHERE w_i_t_id = ? AND is_up = '1' ORDER BY id DESC LIMIT 5",
                              (t['id'],))
        data.append({'id': t['id'], 'name': t['name'], 'list': [item(r) for r in rows]})
    return ok(data)


@route(INFO + 'get_infos.php', 'search')
def infos(req):
    """tid 0/absent = every type; is_link 3 = any; uid = the author's own items; stype=title + sinfo."""
    sql, args = 'SELECT * FROM info WHERE is_up = ?', [req.p('is_up', '1')]
    for col, v in (('w_i_t_id', req.int('tid')), ('uid', req.int('uid')), ('is_link', req.p('is_link'))):
        if v and v != '3':
            sql += ' AND %s = ?' % col
            args.append(v)
    if req.p('stype') == 'title':
        sql += ' AND title LIKE ?'
        args.append('%' + req.p('sinfo') + '%')
    rows = req.db.execute(sql + ' ORDER BY id DESC LIMIT ? OFFSET ?',
                          args + [req.int('end', 10), req.int('start')]).fetchall()
    return ok([item(r) for r in rows]) if rows else fail('暂无数据')


@route(INFO + 'post_info.php', 'add')
@route(INFO + 'post_info.php', 'edit')
def post_info(req):
    f = {k: req.p(k) for k in ('ifrom', 'title', 'content', 'link_url', 'is_link', 'is_up', 'builttime')}
    if not f['title']:
        return fail('请输入标题')
    f['w_i_t_id'], f['uid'] = req.int('w_i_t_id', 1), req.int('uid')
    f['updatetime'] = datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')
    photos = req.files('photo')
    if photos:
        f['img'] = save_upload(photos[0])
    if req.action == 'add':
        req.db.execute('INSERT INTO info (%s) VALUES (%s)' % (', '.join(f), ', '.join('?' * len(f))), list(f.values()))
    elif not req.db.execute('UPDATE info SET %s WHERE id = ? AND uid = ?' % ', '.join(k + ' = ?' for k in f),
                            list(f.values()) + [req.int('id'), f['uid']]).rowcount:
        return fail('没有这条信息')
    return ok(None, '发布成功' if f['is_up'] == '1' else '保存成功')


@route(INFO + 'post_info.php', 'del')
def del_info(req):
    n = req.db.execute('DELETE FROM info WHERE id = ? AND uid = ?', (req.int('id'), req.int('uid'))).rowcount
    return ok(None, '删除成功') if n else fail('没有这条信息')


@route(INFO + 'detail.php')
def detail(req):
    r = req.db.execute("SELECT * FROM info WHERE id = ? AND is_up = '1'", (req.int('id'),)).fetchone()
    if not r:
        return Response(page('信息窗', '<p>该信息不存在</p>').body, 'text/html; charset=utf-8', 404)
    body = '<h2>%s</h2><p>%s %s</p>' % (escape(r['title']), escape(r['ifrom']), escape(r['builttime']))
    if r['img']:
        body += '<img src="%s" style="max-width:100%%">' % escape(r['img'])
    return page(r['title'], body + ''.join('<p>%s</p>' % escape(p) for p in r['content'].splitlines()))

