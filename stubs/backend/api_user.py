"""Stand-in for the app's backend (the real one cannot be had): users, login, profile, sign-in.

api.md section 1.1 rows #1-#8, #12-#15, #20 (HOME_report_URL sign-in).

Seed accounts (passwords stored and compared in plain text, as the app sends them):
    id username  password  realname  unit (id)        admin  is_ca  question id / answer  points
    1  admin     123456    王管理    集团总部 (1)      1      "0"    1 / 王芳              100
    2  zhangsan  123456    张三      第一研究院 (2)    0      "1"    2 / 实验小学          50
    3  lisi      123456    李四      第二研究院 (3)    0      "0"    3 / 蓝色              0
    jid = <username>@server.example; units 1..5; questions 1..3 (see seed()).

For other areas (import api_user):
* tables: users, unit(id, name, short_name, img), user_ask, ca_request, point_log, signin,
  walk(uid, day 'YYYY-MM-DD', steps) -- walk is created here (IF NOT EXISTS) for walk1..walk7;
  the walking area should write into it (or create it first, same columns, IF NOT EXISTS)
* user_reply(db, uid) -> dict of the login/get_user fields (None if no such user)
* list_user(row)      -> the user-list shape of #15 (also #21/#22 contacts)
* add_points(db, uid, n, action, ...) -> change the balance and write a point_log row
  (point_log.point is a signed int; #16 shows it as "+5"/"-20")
* @extend_user def f(db, row, d): ...  -> fill/override reply fields (ranks, is_eapin,
  is_walkin, yesterday_walk_point, ...) of login and get_user; row = the users row.

Choices where api.md says "unknown" (no caller reads more than this):
* sign-in (#20) GET post_point.php?action=signin&uid=N: first call of the day ->
  {"status":1,"info":..,"data":{"point":"<balance>","add":5}} and +5 points (point_log action "签到");
  again the same day -> status 2 "今天已经签到"; unknown uid -> status 0.
  Login/get_user: is_signin 1 when signed in today; point_signin_day = the points one sign-in gives ("5").
* register reply: {"status":1,"info":..,"id":<new uid>}; check (#3) replies {"check":0|1} only.
* real-name (#8): stored in ca_request; users.is_ca_post=1, is_ca_post_info="审核中".
  No approval endpoint exists in the app (an admin would set is_ca="1" or is_ca_post=3).
"""
import datetime

from core import route, ok, fail, save_upload
from api_xmpp import xmpp_account   # the user's XMPP account, same password (prosody)

ORDER = 10                      # users and units are seeded before other areas' seeds
SIGNIN_POINTS = 5

SCHEMA = '''
CREATE TABLE unit (id INTEGER PRIMARY KEY, name TEXT NOT NULL,
    short_name TEXT NOT NULL DEFAULT '', img TEXT NOT NULL DEFAULT '');
CREATE TABLE user_ask (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE users (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    username TEXT NOT NULL UNIQUE, password TEXT NOT NULL, jid TEXT NOT NULL,
    nickname TEXT NOT NULL DEFAULT '', realname TEXT NOT NULL DEFAULT '',
    unit_id INTEGER NOT NULL DEFAULT 0, admin INTEGER NOT NULL DEFAULT 0,
    sex TEXT NOT NULL DEFAULT '1', birthday TEXT NOT NULL DEFAULT '',
    height TEXT NOT NULL DEFAULT '0', weight TEXT NOT NULL DEFAULT '0',
    mobile TEXT NOT NULL DEFAULT '', email TEXT NOT NULL DEFAULT '', head TEXT NOT NULL DEFAULT '',
    position TEXT NOT NULL DEFAULT '', fax_number TEXT NOT NULL DEFAULT '',
    leader TEXT NOT NULL DEFAULT '0',
    ask_id INTEGER NOT NULL DEFAULT 0, answer TEXT NOT NULL DEFAULT '',
    is_ca TEXT NOT NULL DEFAULT '0', is_ca_post INTEGER NOT NULL DEFAULT 0,
    is_ca_post_info TEXT NOT NULL DEFAULT '',
    point INTEGER NOT NULL DEFAULT 0, shujuxiang TEXT NOT NULL DEFAULT '0',
    registration_id TEXT NOT NULL DEFAULT '', model TEXT NOT NULL DEFAULT '',
    app_version TEXT NOT NULL DEFAULT '',
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE ca_request (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL,
    realname TEXT, card TEXT, mobile TEXT, company TEXT,
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE point_log (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL,
    point INTEGER NOT NULL, action TEXT NOT NULL DEFAULT '',
    from_name TEXT NOT NULL DEFAULT '', to_name TEXT NOT NULL DEFAULT '',
    remark TEXT NOT NULL DEFAULT '', beizhu TEXT NOT NULL DEFAULT '',
    builttime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE signin (uid INTEGER NOT NULL, day TEXT NOT NULL, PRIMARY KEY (uid, day));
CREATE TABLE IF NOT EXISTS walk (uid INTEGER NOT NULL, day TEXT NOT NULL,
    steps INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (uid, day));
'''

UNITS = [('集团总部', '总部'), ('第一研究院', '一院'), ('第二研究院', '二院'),
         ('第三研究院', '三院'), ('后勤服务中心', '后勤')]
QUESTIONS = ['您母亲的姓名是？', '您就读的小学名称是？', '您最喜欢的颜色是？']
USERS = [
    dict(username='admin', realname='王管理', nickname='管理员', unit_id=1, admin=1, sex='1',
         birthday='1980-01-01', height='175', weight='70', mobile='13800000001',
         email='admin@server.example', ask_id=1, answer='王芳', is_ca='0', leader='1', point=100),
    dict(username='zhangsan', realname='张三', nickname='小张', unit_id=2, admin=0, sex='1',
         birthday='1990-05-12', height='172', weight='65', mobile='13800000002',
         email='zhangsan@server.example', ask_id=2, answer='实验小学', is_ca='1', point=50),
    dict(username='lisi', realname='李四', nickname='小李', unit_id=3, admin=0, sex='0',
         birthday='1992-08-20', height='160', weight='50', mobile='13800000003',
         email='lisi@server.example', ask_id=3, answer='蓝色', is_ca='0', point=0),
]


def seed(db):
    db.executemany('INSERT INTO unit (id, name, short_name) VALUES (?, ?, ?)',
                   [(i + 1, n, s) for i, (n, s) in enumerate(UNITS)])
    db.executemany('INSERT INTO user_ask (id, name) VALUES (?, ?)',
                   [(i + 1, q) for i, q in enumerate(QUESTIONS)])
    for u in USERS:
        u = dict(u, password='123456', jid=u['username'] + '@server.example')
        points = u.pop('point')
        cur = db.execute('INSERT INTO users (%s) VALUES (%s)' % (
            ','.join(u), ','.join('?' * len(u))), list(u.values()))
        if points:
            add_points(db, cur.lastrowid, points, '系统赠送')


# ---------------------------------------------------------------- helpers for all areas

USER_EXTRAS = []


def extend_user(fn):
    USER_EXTRAS.append(fn)
    return fn


def add_points(db, uid, n, action, from_name='', to_name='', remark='', beizhu=''):
    db.execute('UPDATE users SET point = point + ? WHERE id = ?', (n, uid))
    db.execute('INSERT INTO point_log (uid, point, action, from_name, to_name, remark, beizhu) '
               'VALUES (?, ?, ?, ?, ?, ?, ?)', (uid, n, action, from_name, to_name, remark, beizhu))


def today():
    return datetime.date.today().isoformat()


def int_str(v):
    try:
        return str(int(float(v)))
    except (TypeError, ValueError):
        return '0'


USER_SQL = ("SELECT u.*, COALESCE(n.name, '其他') AS unit_name FROM users u "
            'LEFT JOIN unit n ON n.id = u.unit_id')


def list_user(r):
    return {'id': r['id'], 'jid': r['jid'], 'username': r['username'], 'realname': r['realname'],
            'nickname': r['nickname'], 'unit_id': r['unit_id'], 'unit_name': r['unit_name'],
            'position': r['position'], 'fax_number': r['fax_number'],
            'weight': int_str(r['weight']), 'height': int_str(r['height']),
            'mobile': r['mobile'], 'email': r['email'], 'head': r['head'], 'sex': r['sex'],
            'birthday': r['birthday']}


def user_reply(db, uid):
    r = db.execute(USER_SQL + ' WHERE u.id = ?', (uid,)).fetchone()
    if r is None:
        return None
    d = list_user(r)
    d.update(admin=r['admin'], leader=r['leader'], is_ca=r['is_ca'],
             is_ca_post=r['is_ca_post'], is_ca_post_info=r['is_ca_post_info'],
             shujuxiang=r['shujuxiang'], point=str(r['point']),
             point_rank=1 + db.execute('SELECT COUNT(*) FROM users WHERE point > ?',
                                       (r['point'],)).fetchone()[0],
             point_signin_day=str(SIGNIN_POINTS),
             is_signin=1 if db.execute('SELECT 1 FROM signin WHERE uid = ? AND day = ?',
                                       (uid, today())).fetchone() else 0,
             is_eapin=0, is_questionin=0, is_walkin=0,
             yesterday_walk_rank=0, yesterday_walk_point=0, today_walk_rank=0,
             today_walk_rank_unit=0, my_unit_rank=0, my_unit_walk_all_avg='0')
    steps = dict(db.execute('SELECT day, steps FROM walk WHERE uid = ?', (uid,)).fetchall())
    now = datetime.date.today()
    for i in range(1, 8):                       # walk7 = today ... walk1 = six days ago
        day = (now - datetime.timedelta(days=7 - i)).isoformat()
        d['walk%d' % i] = str(steps.get(day) or 0)
    for fn in USER_EXTRAS:
        fn(db, r, d)
    return d


def given(v):
    """A value the client really sent (it sends "", "null" or "0" for what it doesn't know)."""
    return v is not None and v.strip() not in ('', 'null', '0')


# ---------------------------------------------------------------- post_reg.php

REG = '/api/moudle/user/post_reg.php'


@route(REG, 'login')
def login(req):
    r = req.db.execute('SELECT id, password FROM users WHERE username = ?',
                       (req.p('username'),)).fetchone()
    if r is None or r['password'] != req.p('password'):
        return fail('账户或密码错误')
    req.db.execute('UPDATE users SET registration_id = ?, model = ?, app_version = ? WHERE id = ?',
                   (req.p('registration_id'), req.p('model'), req.p('app_version'), r['id']))
    return ok(None, '登录成功', **user_reply(req.db, r['id']))


@route(REG, 'add')
def register(req):
    name, pw = req.p('username').strip(), req.p('password')
    if not name or not pw:
        return fail('用户名和密码不能为空')
    if req.db.execute('SELECT 1 FROM users WHERE username = ?', (name,)).fetchone():
        return fail('用户名已存在')
    cur = req.db.execute(
        'INSERT INTO users (username, password, jid, nickname, realname, unit_id, ask_id, answer,'
        ' model, app_version) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
        (name, pw, name + '@server.example', req.p('nickname') or name, req.p('realname') or name,
         req.int('unit_id'), req.int('ask_id'), req.p('answer').strip(), req.p('model'),
         req.p('app_version')))
    xmpp_account(name, pw)
    return ok(None, '注册成功', id=cur.lastrowid)


@route(REG, 'check')
def check_name(req):
    taken = req.db.execute('SELECT 1 FROM users WHERE username = ?',
                           (req.p('username').strip(),)).fetchone()
    return {'check': 1 if taken else 0}


@route(REG, 'check_user_pass')
def check_user_pass(req):
    r = req.db.execute('SELECT password FROM users WHERE id = ?', (req.int('id'),)).fetchone()
    return {'check': 1 if r is not None and r['password'] == req.p('password') else 0}


@route(REG, 'check_user_ask')
def check_user_ask(req):
    r = req.db.execute('SELECT id, ask_id, answer FROM users WHERE username = ?',
                       (req.p('username').strip(),)).fetchone()
    if r is None or r['ask_id'] != req.int('ask_id') or r['answer'] != req.p('answer').strip():
        return {'check': 0, 'info': '安全问题答案错误'}
    return {'check': 1, 'id': r['id']}


@route(REG, 'update_pass')
def update_pass(req):
    if not req.p('password'):
        return fail('密码不能为空')
    cur = req.db.execute('UPDATE users SET password = ? WHERE username = ?',
                         (req.p('password'), req.p('username').strip()))
    if cur.rowcount:
        xmpp_account(req.p('username').strip(), req.p('password'))
    return ok(None, '修改成功') if cur.rowcount else fail('用户不存在')


@route(REG, 'edit')
def edit(req):
    uid = req.int('id')
    if not req.db.execute('SELECT 1 FROM users WHERE id = ?', (uid,)).fetchone():
        return fail('用户不存在')
    sets = {}
    if req.p('unit_id', None) is not None and req.int('unit_id', -1) >= 0:
        sets['unit_id'] = req.int('unit_id')        # 0 = "其他" is a real choice
    for k in ('height', 'weight'):
        if req.int(k, -1) > 0:
            sets[k] = str(req.int(k))
    if req.p('sex') in ('0', '1'):
        sets['sex'] = req.p('sex')
    for k in ('realname', 'birthday', 'mobile', 'email', 'answer'):
        if given(req.p(k, None)):
            sets[k] = req.p(k).strip()
    if given(req.p('ask_id', None)) and req.int('ask_id') > 0:
        sets['ask_id'] = req.int('ask_id')
    photos = req.files('photo')
    if photos:
        sets['head'] = save_upload(photos[0])
    if sets:
        req.db.execute('UPDATE users SET %s WHERE id = ?' % ', '.join(k + ' = ?' for k in sets),
                       list(sets.values()) + [uid])
    return ok(None, '修改成功')


@route(REG, 'ca')
def real_name(req):
    uid = req.int('uid')
    if not req.db.execute('SELECT 1 FROM users WHERE id = ?', (uid,)).fetchone():
        return fail('用户不存在')
    vals = [req.p(k).strip() for k in ('realname', 'card', 'mobile', 'company')]
    if not all(vals):
        return fail('请填写完整的认证信息')
    req.db.execute('INSERT INTO ca_request (uid, realname, card, mobile, company) '
                   'VALUES (?, ?, ?, ?, ?)', [uid] + vals)
    req.db.execute('UPDATE users SET is_ca_post = 1, is_ca_post_info = ? WHERE id = ?',
                   ('审核中', uid))
    return ok(None, '已提交成功')


# ---------------------------------------------------------------- reads

@route('/api/moudle/user/get_user.php', 'search')
def get_user(req):
    d = user_reply(req.db, req.int('id'))
    return ok(None, 'ok', **d) if d else fail('用户不存在')


@route('/api/moudle/user/get_unit.php', 'search')
def get_unit(req):
    return ok(req.db.execute('SELECT id, name FROM unit ORDER BY id').fetchall())


@route('/api/moudle/user/get_user_ask.php', 'search')
def get_user_ask(req):
    return ok(req.db.execute('SELECT id, name FROM user_ask ORDER BY id').fetchall())


@route('/api/moudle/user/get_users.php', 'search300')
def get_users(req):
    rows = req.db.execute(USER_SQL + ' ORDER BY u.id LIMIT ? OFFSET ?',
                          (req.int('end', -1), req.int('start'))).fetchall()
    return ok([list_user(r) for r in rows]) if rows else fail('没有数据')


# ---------------------------------------------------------------- sign-in (HOME_report_URL)

@route('/api/moudle/user/post_point.php', 'signin')
def signin(req):
    uid = req.int('uid')
    if not req.db.execute('SELECT 1 FROM users WHERE id = ?', (uid,)).fetchone():
        return fail('用户不存在')
    if req.db.execute('SELECT 1 FROM signin WHERE uid = ? AND day = ?', (uid, today())).fetchone():
        return fail('今天已经签到', status=2)
    req.db.execute('INSERT INTO signin (uid, day) VALUES (?, ?)', (uid, today()))
    add_points(req.db, uid, SIGNIN_POINTS, '签到')
    point = req.db.execute('SELECT point FROM users WHERE id = ?', (uid,)).fetchone()[0]
    return ok({'point': str(point), 'add': SIGNIN_POINTS}, '签到成功，获得%d积分' % SIGNIN_POINTS)
