"""Stand-in for the app's backend (the real one cannot be had): interest associations (协会).

api.md section 1.10 rows #73-#90 (get_groups.php, get_group.php, post_group.php).

Stored: grp (the association; admin_uid = its creator), grp_user (state 0 = application waiting,
1 = member; the creator is a member), grp_support (one like per user), grp_log (activity log,
img = JSON list of uploaded picture URLs), grp_complaint.
Rules: creating needs a verified user (users.is_ca "1") and a name; editing, publishing and
deleting logs, approving, refusing and removing members and dissolving are the admin's; the
admin cannot quit or remove himself. Lists are newest first. The announcement (gonggao) is
seed data only: no screen writes it.
Seed: 摄影协会 (admin: admin, member: zhangsan, one log), 羽毛球协会 (admin: zhangsan).
"""
import json

from core import route, ok, fail, save_upload

SCHEMA = '''
CREATE TABLE grp (id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER NOT NULL DEFAULT 1,
    name TEXT NOT NULL, logo TEXT NOT NULL DEFAULT '', builttime TEXT NOT NULL DEFAULT '',
    kouhao TEXT NOT NULL DEFAULT '', infor TEXT NOT NULL DEFAULT '', zhangcheng TEXT NOT NULL DEFAULT '',
    tiaokuan TEXT NOT NULL DEFAULT '', caiwu TEXT NOT NULL DEFAULT '', gonggao TEXT NOT NULL DEFAULT '',
    admin_uid INTEGER NOT NULL,
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')),
    updatetime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE grp_user (gid INTEGER NOT NULL, uid INTEGER NOT NULL, state INTEGER NOT NULL,
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')), PRIMARY KEY (gid, uid));
CREATE TABLE grp_support (gid INTEGER NOT NULL, uid INTEGER NOT NULL, PRIMARY KEY (gid, uid));
CREATE TABLE grp_log (id INTEGER PRIMARY KEY AUTOINCREMENT, gid INTEGER NOT NULL,
    uid INTEGER NOT NULL, title TEXT NOT NULL, content TEXT NOT NULL, img TEXT NOT NULL DEFAULT '[]',
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE grp_complaint (id INTEGER PRIMARY KEY AUTOINCREMENT, gid INTEGER NOT NULL,
    uid INTEGER NOT NULL, content TEXT NOT NULL,
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
'''
TYPES = {1: '兴趣协会'}
GET = '/api/moudle/group/get_group.php'
POST = '/api/moudle/group/post_group.php'


def seed(db):
    add = 'INSERT INTO grp (name, builttime, kouhao, infor, zhangcheng, tiaokuan, gonggao, admin_uid) VALUES (?,?,?,?,?,?,?,?)'
    db.execute(add, ('摄影协会', '2015-03-01', '用镜头记录生活', '职工摄影爱好者的协会。', '会员自愿入会。',
                     '活动中自负安全责任。', '每月第一个周六外拍。', 1))
    db.execute(add, ('羽毛球协会', '2016-05-20', '快乐羽球', '每周三晚上活动。', '会员按时参加活动。',
                     '运动中注意安全。', '本周三照常活动。', 2))
    db.executemany('INSERT INTO grp_user (gid, uid, state) VALUES (?, ?, 1)', [(1, 1), (1, 2), (2, 2)])
    db.execute("INSERT INTO grp_log (gid, uid, title, content) VALUES (1, 1, '春季外拍', '三十名会员参加了春季外拍。')")


def group(req):
    return req.db.execute('SELECT * FROM grp WHERE id = ?', (req.int('id'),)).fetchone()


def state(req, gid, uid):
    r = req.db.execute('SELECT state FROM grp_user WHERE gid = ? AND uid = ?', (gid, uid)).fetchone()
    return None if r is None else r['state']


def roles(req, g):
    uid = req.int('uid')
    return {'uid': g['admin_uid'], 'is_admin': int(g['admin_uid'] == uid), 'in_group': int(state(req, g['id'], uid) == 1)}


def admin_group(req):
    """The group of id= when uid= is its admin, else None."""
    g = group(req)
    return g if g is not None and g['admin_uid'] == req.int('uid') else None


def brief(g, key='id'):
    return {key: g['id'], 't_name': TYPES.get(g['tid'], ''), 'name': g['name'], 'link_url': '',
            'logo': g['logo'], 'builttime': g['builttime'], 'createtime': g['createtime'],
            'updatetime': g['updatetime']}


def logs(req, gid, limit=-1, offset=0):
    rows = req.db.execute('SELECT id, title, content, createtime, img FROM grp_log WHERE gid = ? '
                          'ORDER BY id DESC LIMIT ? OFFSET ?', (gid, limit, offset)).fetchall()
    return [dict(r, id=str(r['id']), img=json.loads(r['img']), link_url='') for r in rows]


# ---------------------------------------------------------------- reads

@route('/api/moudle/group/get_groups.php', 'user')
def my_groups(req):
    rows = req.db.execute('SELECT g.* FROM grp g JOIN grp_user u ON u.gid = g.id AND u.state = 1 '
                          'WHERE u.uid = ? ORDER BY g.id DESC LIMIT ? OFFSET ?',
                          (req.int('uid'), req.int('end', -1), req.int('start'))).fetchall()
    return ok([brief(g, 'gid') for g in rows]) if rows else fail('您还没有加入协会')


@route('/api/moudle/group/get_groups.php', 'all')
def all_groups(req):
    sql, args = 'SELECT * FROM grp WHERE tid = ?', [req.int('tid', 1)]
    if req.p('stype') == 'name' and req.p('sinfo').strip():
        sql += " AND name LIKE '%' || ? || '%'"
        args.append(req.p('sinfo').strip())
    rows = req.db.execute(sql + ' ORDER BY id DESC LIMIT ? OFFSET ?',
                          args + [req.int('end', -1), req.int('start')]).fetchall()
    return ok([brief(g) for g in rows], tid=req.int('tid', 1), start=req.int('start'),
              end=req.int('end')) if rows else fail('没有找到协会')


@route(GET, 'search')
def detail(req):
    g, uid = group(req), req.int('uid')
    if g is None:
        return fail('协会不存在')
    a = req.db.execute('SELECT username, nickname, realname, head FROM users WHERE id = ?',
                       (g['admin_uid'],)).fetchone()
    d = dict(g, **roles(req, g))
    d.update(('admin_' + k, a[k] if a else '') for k in ('username', 'nickname', 'realname', 'head'))
    last = logs(req, g['id'], 1)
    d.update(is_support=1 if req.db.execute('SELECT 1 FROM grp_support WHERE gid = ? AND uid = ?',
                                            (g['id'], uid)).fetchone() else 0,
             support_number=req.db.execute('SELECT COUNT(*) FROM grp_support WHERE gid = ?',
                                           (g['id'],)).fetchone()[0],
             log=last[0] if last else None)
    return ok(d)


@route(GET, 'list_log')
def log_list(req):
    g = group(req)
    if g is None:
        return fail('协会不存在', status=2)
    rows = logs(req, g['id'], req.int('end', -1), req.int('start'))
    data = dict(roles(req, g), log=rows)
    data['in_group'] = str(data['in_group'])
    return ok(data) if rows else fail('暂无日志', data=data)


@route(GET, 'list_user')
def members(req):
    g, is_member = group(req), req.int('is_member')
    top = dict(is_member=is_member, start=req.int('start'), end=req.int('end'))
    if g is None:
        return fail('协会不存在', data={'uid': 0, 'is_admin': 0, 'in_group': 0, 'user': []}, **top)
    data = dict(roles(req, g), user=[])
    if is_member == 1 or data['is_admin']:                 # applications are shown to the admin only
        data['user'] = req.db.execute(
            'SELECT u.id AS uid, u.head, u.username, u.nickname, u.realname FROM grp_user m '
            'JOIN users u ON u.id = m.uid WHERE m.gid = ? AND m.state = ? '
            'ORDER BY u.id = ? DESC, m.createtime, u.id LIMIT ? OFFSET ?',
            (g['id'], 1 if is_member == 1 else 0, g['admin_uid'], req.int('end', -1),
             req.int('start'))).fetchall()
    return ok(data, **top) if data['user'] else fail('暂无成员', data=data, **top)


# ---------------------------------------------------------------- writes

TEXTS = ('kouhao', 'infor', 'zhangcheng', 'tiaokuan', 'caiwu')


@route(POST, 'add')
def add_group(req):
    uid, name = req.int('uid'), req.p('name').strip()
    u = req.db.execute('SELECT is_ca FROM users WHERE id = ?', (uid,)).fetchone()
    if u is None or u['is_ca'] != '1':
        return fail('请先通过实名认证')
    if not name:
        return fail('协会名称不能为空')
    if req.db.execute('SELECT 1 FROM grp WHERE name = ?', (name,)).fetchone():
        return fail('协会名称已存在')
    photos = req.files('photo')
    cur = req.db.execute('INSERT INTO grp (name, logo, builttime, %s, admin_uid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)'
                         % ', '.join(TEXTS), [name, save_upload(photos[0]) if photos else '',
                                              req.p('builttime')] + [req.p(k) for k in TEXTS] + [uid])
    req.db.execute('INSERT INTO grp_user (gid, uid, state) VALUES (?, ?, 1)', (cur.lastrowid, uid))
    return ok({'id': cur.lastrowid}, '创建成功')


@route(POST, 'edit')
def edit_group(req):
    g = admin_group(req)
    if g is None:
        return fail('只有管理员可以编辑协会')
    sets = {k: req.p(k) for k in TEXTS}
    photos = req.files('photo')
    if photos:
        sets['logo'] = save_upload(photos[0])
    req.db.execute("UPDATE grp SET %s, updatetime = datetime('now', 'localtime') WHERE id = ?"
                   % ', '.join(k + ' = ?' for k in sets), list(sets.values()) + [g['id']])
    return ok(None, '修改成功')


@route(POST, 'del_group')
def del_group(req):
    g = admin_group(req)
    if g is None:
        return fail('只有管理员可以解散协会')
    for t in ('grp_user', 'grp_support', 'grp_log', 'grp_complaint'):
        req.db.execute('DELETE FROM %s WHERE gid = ?' % t, (g['id'],))
    req.db.execute('DELETE FROM grp WHERE id = ?', (g['id'],))
    return ok(None, '协会已解散')


@route(POST, 'add_user')
def apply(req):
    g, uid = group(req), req.int('uid')
    if g is None:
        return fail('协会不存在')
    s = state(req, g['id'], uid)
    if s is not None:
        return fail('您已经是协会成员' if s == 1 else '您已申请加入，请等待管理员审核')
    req.db.execute('INSERT INTO grp_user (gid, uid, state) VALUES (?, ?, 0)', (g['id'], uid))
    return ok(None, '申请已提交，请等待管理员审核')


def admin_on(req, want, sql, done):
    """An admin's change to the membership of auid (state want) -> reply."""
    g, auid = admin_group(req), req.int('auid')
    if g is None:
        return fail('只有管理员可以管理成员')
    if auid == g['admin_uid'] or state(req, g['id'], auid) != want:
        return fail('没有这位成员' if want else '没有这条申请')
    req.db.execute(sql, (g['id'], auid))
    return ok(None, done)


@route(POST, 'agree_user')
def agree(req):
    return admin_on(req, 0, "UPDATE grp_user SET state = 1, createtime = datetime('now', 'localtime') "
                    'WHERE gid = ? AND uid = ?', '已同意')


@route(POST, 'dis_agree_user')
def refuse(req):
    return admin_on(req, 0, 'DELETE FROM grp_user WHERE gid = ? AND uid = ?', '已拒绝')


@route(POST, 'del_user')
def remove(req):
    return admin_on(req, 1, 'DELETE FROM grp_user WHERE gid = ? AND uid = ?', '已删除')


@route(POST, 'exit_user')
def quit_group(req):
    g, uid = group(req), req.int('uid')
    if g is None or state(req, g['id'], uid) != 1:
        return fail('您不是协会成员')
    if g['admin_uid'] == uid:
        return fail('管理员不能退出协会')
    req.db.execute('DELETE FROM grp_user WHERE gid = ? AND uid = ?', (g['id'], uid))
    return ok(None, '已退出协会')


@route(POST, 'support')
def support(req):
    g, uid = group(req), req.int('uid')
    if g is None or not req.db.execute('SELECT 1 FROM users WHERE id = ?', (uid,)).fetchone():
        return fail('协会不存在')
    if req.db.execute('SELECT 1 FROM grp_support WHERE gid = ? AND uid = ?', (g['id'], uid)).fetchone():
        return fail('您已经赞过啦', status=2)
    req.db.execute('INSERT INTO grp_support (gid, uid) VALUES (?, ?)', (g['id'], uid))
    return ok(None, '赞成功')


@route(POST, 'add_log')
def add_log(req):
    g = admin_group(req)
    if g is None:
        return fail('只有管理员可以发布日志')
    title, content, photos = req.p('title').strip(), req.p('content').strip(), req.files('photo')
    if not (title and content and photos):
        return fail('请填写日志标题、内容并选择图片')
    req.db.execute('INSERT INTO grp_log (gid, uid, title, content, img) VALUES (?, ?, ?, ?, ?)',
                   (g['id'], req.int('uid'), title, content, json.dumps([save_upload(p) for p in photos])))
    return ok(None, '发布成功')


@route(POST, 'del_log')
def del_log(req):
    g = admin_group(req)
    if g is None:
        return fail('只有管理员可以删除日志')
    cur = req.db.execute('DELETE FROM grp_log WHERE id = ? AND gid = ?', (req.int('group_log_id'), g['id']))
    return ok(None, '删除成功') if cur.rowcount else fail('日志不存在')


@route(POST, 'add_complaint')
def complain(req):
    g, content = group(req), req.p('content').strip()
    if g is None:
        return fail('协会不存在')
    if not content:
        return fail('投诉内容不能为空')
    req.db.execute('INSERT INTO grp_complaint (gid, uid, content) VALUES (?, ?, ?)',
                   (g['id'], req.int('uid'), content))
    return ok(None, '提交成功')
