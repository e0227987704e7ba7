"""Stand-in for the app's backend (the real one cannot be had): walking (api.md #19, #26-#29).

* GET sport/post_walk.php?action=add&date_stamp=<unix s>&uid=&walk=<enc> -- walk is the day's total in
  util.Security's encoding (URL-encoded Base64 of the UTF-8 text XORed with KEY); the stored steps of
  (uid, day of date_stamp) become the larger of the stored and the sent count. Reply {"status":1} (ignored).
* GET sport/get_rank.php?action=user|user_unit&start&end&uid -- today's ranking of all users (of the
  user's unit), most steps first, then by id: data[]{head, realname, username, unit_name, walk7}.
* GET sport/get_rank.php?action=unit -- units by today's steps per member: data[]{img, name, short_name,
  walk_all_avg}.
* GET user/post_point.php?action=walk&uid= -- claims yesterday's walk points (1 per 1000 steps, at most
  20) once: status 1 and +points (point_log "健步积分"); again or with none -> status 0.
* login/get_user (api_user @extend_user): today_walk_rank(_unit), yesterday_walk_rank, yesterday_walk_point,
  is_walkin (1 = yesterday's points claimed), my_unit_rank, my_unit_walk_all_avg.
"""
import base64
import datetime

from core import route, ok, fail
from api_user import extend_user, add_points, USER_SQL

KEY = b'dravolor'
STEPS_PER_POINT, MAX_POINTS = 1000, 20

SCHEMA = '''
CREATE TABLE IF NOT EXISTS walk (uid INTEGER NOT NULL, day TEXT NOT NULL,
    steps INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (uid, day));
CREATE TABLE walk_claim (uid INTEGER NOT NULL, day TEXT NOT NULL, point INTEGER NOT NULL,
    PRIMARY KEY (uid, day));
'''


def day(offset=0):
    return (datetime.date.today() + datetime.timedelta(days=offset)).isoformat()


def decode(text):
    b = base64.b64decode(text)
    return int(bytes(c ^ KEY[i % len(KEY)] for i, c in enumerate(b)).decode('utf-8'))


def board(db, d, unit_id=None):
    """Users (of one unit) with their steps on day d, most steps first."""
    steps = dict(db.execute('SELECT uid, steps FROM walk WHERE day = ?', (d,)).fetchall())
    rows = db.execute(USER_SQL + (' WHERE u.unit_id = ?' if unit_id is not None else ''),
                      () if unit_id is None else (unit_id,)).fetchall()
    return sorted(((r, steps.get(r['id'], 0)) for r in rows), key=lambda x: (-x[1], x[0]['id']))


def unit_avgs(db, d):
    """{unit_id: steps per member on day d} for every unit with members."""
    tot = {}
    for r, s in board(db, d):
        t = tot.setdefault(r['unit_id'], [0, 0])
        t[0] += s
        t[1] += 1
    return {u: s // n for u, (s, n) in tot.items()}


def unit_board(db):
    avgs = unit_avgs(db, day())
    return sorted(((u, avgs.get(u['id'], 0)) for u in db.execute('SELECT * FROM unit')),
                  key=lambda x: (-x[1], x[0]['id']))


def rank(pairs, uid):
    mine = dict((r['id'], s) for r, s in pairs).get(uid, 0)
    return 1 + sum(1 for _, s in pairs if s > mine)


def points(db, uid):
    r = db.execute('SELECT steps FROM walk WHERE uid = ? AND day = ?', (uid, day(-1))).fetchone()
    return min((r[0] if r else 0) // STEPS_PER_POINT, MAX_POINTS)


@extend_user
def walk_figures(db, row, d):
    uid, unit = row['id'], row['unit_id']
    mine = unit_avgs(db, day()).get(unit, 0)
    d.update(today_walk_rank=rank(board(db, day()), uid),
             today_walk_rank_unit=rank(board(db, day(), unit), uid),
             yesterday_walk_rank=rank(board(db, day(-1)), uid),
             yesterday_walk_point=points(db, uid),
             is_walkin=1 if db.execute('SELECT 1 FROM walk_claim WHERE uid = ? AND day = ?',
                                       (uid, day(-1))).fetchone() else 0,
             my_unit_rank=1 + sum(1 for _, a in unit_board(db) if a > mine),
             my_unit_walk_all_avg=str(mine))


@route('/api/moudle/sport/post_walk.php', 'add')
def post_walk(req):
    uid = req.int('uid')
    if not req.db.execute('SELECT 1 FROM users WHERE id = ?', (uid,)).fetchone():
        return fail('用户不存在')
    try:
        steps = decode(req.p('walk'))
    except ValueError:
        return fail('步数错误')
    d = datetime.date.fromtimestamp(req.int('date_stamp')).isoformat()
    req.db.execute('INSERT INTO walk (uid, day, steps) VALUES (?, ?, ?) ON CONFLICT (uid, day) '
                   'DO UPDATE SET steps = MAX(steps, excluded.steps)', (uid, d, max(steps, 0)))
    return ok(None, '上传成功')


RANK = '/api/moudle/sport/get_rank.php'


def page_of(req, rows):
    start = req.int('start')
    return rows[start:start + req.int('end', len(rows))]


@route(RANK, 'user')
@route(RANK, 'user_unit')
def rank_users(req):
    unit = None
    if req.action == 'user_unit':
        r = req.db.execute('SELECT unit_id FROM users WHERE id = ?', (req.int('uid'),)).fetchone()
        if r is None:
            return fail('用户不存在')
        unit = r[0]
    rows = page_of(req, board(req.db, day(), unit))
    return ok([{'head': r['head'], 'realname': r['realname'], 'username': r['username'],
                'unit_name': r['unit_name'], 'walk7': str(s)} for r, s in rows]) if rows else fail('没有数据')


@route(RANK, 'unit')
def rank_units(req):
    rows = page_of(req, unit_board(req.db))
    return ok([{'img': u['img'], 'name': u['name'], 'short_name': u['short_name'],
                'walk_all_avg': str(a)} for u, a in rows]) if rows else fail('没有数据')


@route('/api/moudle/user/post_point.php', 'walk')
def claim(req):
    uid = req.int('uid')
    n = points(req.db, uid)
    if n <= 0:
        return fail('昨日没有健步积分')
    if req.db.execute('SELECT 1 FROM walk_claim WHERE uid = ? AND day = ?', (uid, day(-1))).fetchone():
        return fail('昨日健步积分已经领取')
    req.db.execute('INSERT INTO walk_claim (uid, day, point) VALUES (?, ?, ?)', (uid, day(-1), n))
    add_points(req.db, uid, n, '健步积分')
    return ok(None, '领取成功')
