"""Stand-in for the app's backend (the real one cannot be had): the user's own pages ("mine").

api.md section 1.1 rows #9-#11 (favourites), #16-#18 (point log, point ranking, red packets),
#21-#25 (frequent contacts) and section 4's article pages (slice/article.php?id=1,2,3,8).

* contact(uid, cid, remark): uid's frequent contacts; the list (#21) shows the contact's user
  fields with `remark`; search (#22) offers every other user whose username, realname or
  nickname contains the keyword; add (#23) answers 1, or 0 "已经添加为联系人" when present,
  2 (silent) for oneself or an unknown user.
* give_point (#18): moves the points between the balances (add_points), one log row each with
  action "积分红包", to_name/from_name = the other's realname (else username), remark = the
  writer's remark for the other (if a contact), beizhu = the note; 3 when the balance is short.
* point log (#16): point as a signed string ("+5"/"-20"), newest first; builttime=yyyy-MM-dd
  keeps that day's rows. Ranking (#17): users by points, then by id.
* fav(id, uid, url, title, lable): #9 stores (id = the uid; the same url twice -> status 0),
  #10 lists them newest first (id = the uid), #11 deletes by fav id (and uid when given).
* article(id, title, body): the pages the app opens in its WebViews; 3 states the sign-in points.
"""
from core import route, ok, fail, page, url, Response
from api_user import USER_SQL, list_user, add_points, SIGNIN_POINTS

SCHEMA = '''
CREATE TABLE contact (uid INTEGER NOT NULL, cid INTEGER NOT NULL, remark TEXT NOT NULL DEFAULT '',
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')), PRIMARY KEY (uid, cid));
CREATE TABLE fav (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL, url TEXT NOT NULL,
    title TEXT NOT NULL DEFAULT '', lable TEXT NOT NULL DEFAULT '',
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE article (id INTEGER PRIMARY KEY, title TEXT NOT NULL, body TEXT NOT NULL);
'''

ARTICLES = [
    (1, '工会注册协议', '<p>注册即表示您同意：账户仅限本单位职工本人使用，请妥善保管密码与安全问题答案。</p>'
                      '<p>您在应用内发布的信息须真实、合法，不得侵害他人权益。</p>'),
    (2, '航天职工之家实名认证协议', '<p>实名认证需提交真实姓名、身份证号、手机号码与所在单位，仅用于核实职工身份。</p>'
                           '<p>认证通过后方可创建协会；提交后请等待工会审核。</p>'),
    (3, '积分规则', '<p>每日签到获得 %d 积分。</p><p>积分可以积分红包的形式赠送给常用联系人，'
                  '赠送数额不得超过当前积分。</p><p>积分排行榜按当前积分由高到低排列。</p>' % SIGNIN_POINTS),
    (8, '关于APP', '<p>职工之家：办公大厅、健步走、班组风采、协会与关爱服务，一个应用连接每位职工。</p>'),
]


def seed(db):
    db.executemany('INSERT INTO article (id, title, body) VALUES (?, ?, ?)', ARTICLES)
    db.execute("INSERT INTO contact (uid, cid, remark) VALUES (2, 3, '老李')")
    db.execute("INSERT INTO fav (uid, url, title) VALUES (2, ?, '积分规则')",
               (url('/api/moudle/slice/article.php?id=3'),))


def user_row(db, uid):
    return db.execute(USER_SQL + ' WHERE u.id = ?', (uid,)).fetchone()


def shown_name(r):
    return r['realname'] or r['username']


def remark_of(db, uid, cid):
    r = db.execute('SELECT remark FROM contact WHERE uid = ? AND cid = ?', (uid, cid)).fetchone()
    return r['remark'] if r else ''


# ---------------------------------------------------------------- contacts (#21-#25)

CONTACTS = '/api/moudle/work/contact/get_contacts.php'


@route(CONTACTS, 'list')
def contact_list(req):
    rows = req.db.execute(
        USER_SQL.replace('FROM users u', ', c.remark FROM contact c JOIN users u ON u.id = c.cid')
        + ' WHERE c.uid = ? ORDER BY c.createtime, u.id LIMIT ? OFFSET ?',
        (req.int('uid'), req.int('end', -1), req.int('start'))).fetchall()
    return ok([dict(list_user(r), remark=r['remark']) for r in rows]) if rows else fail('没有数据')


@route(CONTACTS, 'search')
def contact_search(req):
    kw = '%' + req.p('contact_name').strip() + '%'
    rows = req.db.execute(USER_SQL + ' WHERE u.id != ? AND (u.username LIKE ? OR u.realname LIKE ?'
                          ' OR u.nickname LIKE ?) ORDER BY u.id LIMIT 100',
                          (req.int('uid'), kw, kw, kw)).fetchall()
    return ok([list_user(r) for r in rows]) if rows else fail('没有找到该用户')


@route(CONTACTS, 'add')
def contact_add(req):
    uid, cid = req.int('uid'), req.int('contact_id')
    if uid == cid or not user_row(req.db, uid) or not user_row(req.db, cid):
        return fail('不能添加该用户', status=2)
    if req.db.execute('SELECT 1 FROM contact WHERE uid = ? AND cid = ?', (uid, cid)).fetchone():
        return fail('已经添加为联系人')
    req.db.execute('INSERT INTO contact (uid, cid) VALUES (?, ?)', (uid, cid))
    return ok(None, '添加好友成功')


@route(CONTACTS, 'del')
def contact_del(req):
    cur = req.db.execute('DELETE FROM contact WHERE uid = ? AND cid = ?',
                         (req.int('uid'), req.int('contact_id')))
    return ok(None, '删除联系人成功') if cur.rowcount else fail('该联系人不存在')


@route(CONTACTS, 'mdy')
def contact_remark(req):
    cur = req.db.execute('UPDATE contact SET remark = ? WHERE uid = ? AND cid = ?',
                         (req.p('remark').strip(), req.int('uid'), req.int('contact_id')))
    return ok(None, '修改备注成功') if cur.rowcount else fail('该联系人不存在')


# ---------------------------------------------------------------- points (#16-#18)

@route('/api/moudle/user/post_point.php', 'give_point')
def give_point(req):
    uid, to = req.int('uid'), req.int('t_uid')
    me, other, n = user_row(req.db, uid), user_row(req.db, to), req.int('point')
    if me is None or other is None or uid == to:
        return fail('无法给该用户发红包')
    if n <= 0:
        return fail('积分额数须为正整数')
    if me['point'] < n:
        return fail('积分不足', status=3)
    note = req.p('beizhu').strip()
    add_points(req.db, uid, -n, '积分红包', to_name=shown_name(other),
               remark=remark_of(req.db, uid, to), beizhu=note)
    add_points(req.db, to, n, '积分红包', from_name=shown_name(me),
               remark=remark_of(req.db, to, uid), beizhu=note)
    return ok(None, '积分红包发送成功')


@route('/api/moudle/user/get_user_point_log.php', 'search')
def point_log(req):
    day = req.p('builttime').strip()
    rows = req.db.execute(
        'SELECT point, action, builttime, from_name, to_name, remark, beizhu FROM point_log'
        " WHERE uid = ? AND (? = '' OR date(builttime) = ?) ORDER BY id DESC LIMIT ? OFFSET ?",
        (req.int('uid'), day, day, req.int('end', -1), req.int('start'))).fetchall()
    data = [dict(r, point='%+d' % r['point']) for r in rows]
    return ok(data) if data else fail('没有数据')


@route('/api/moudle/user/get_point_rank.php', 'user')
def point_rank(req):
    rows = req.db.execute(USER_SQL + ' ORDER BY u.point DESC, u.id LIMIT ? OFFSET ?',
                          (req.int('end', -1), req.int('start'))).fetchall()
    data = [{'is_ca': r['is_ca'], 'head': r['head'], 'username': r['username'],
             'realname': r['realname'], 'unit_name': r['unit_name'], 'point': str(r['point'])}
            for r in rows]
    return ok(data) if data else fail('没有数据')


# ---------------------------------------------------------------- favourites (#9-#11)

REG = '/api/moudle/user/post_reg.php'


@route(REG, 'fav')
def fav_add(req):
    uid, url = req.int('id'), req.p('url').strip()
    if not user_row(req.db, uid) or not url:
        return fail('收藏失败')
    if req.db.execute('SELECT 1 FROM fav WHERE uid = ? AND url = ?', (uid, url)).fetchone():
        return fail('已经收藏过了')
    req.db.execute('INSERT INTO fav (uid, url, title, lable) VALUES (?, ?, ?, ?)',
                   (uid, url, req.p('title').strip(), req.p('lable')))
    return ok(None, '收藏成功')


@route(REG, 'fav_list')
def fav_list(req):
    rows = req.db.execute('SELECT id, title, url, createtime FROM fav WHERE uid = ?'
                          ' ORDER BY id DESC LIMIT ? OFFSET ?',
                          (req.int('id'), req.int('end', -1), req.int('start'))).fetchall()
    return ok(rows) if rows else fail('没有数据')


@route(REG, 'del_fav')
def fav_del(req):
    cur = req.db.execute('DELETE FROM fav WHERE id = ? AND (? = 0 OR uid = ?)',
                         (req.int('id'), req.int('uid'), req.int('uid')))
    return ok(None, '删除成功') if cur.rowcount else fail('该收藏不存在')


# ---------------------------------------------------------------- article pages (section 4)

@route('/api/moudle/slice/article.php')
def article(req):
    r = req.db.execute('SELECT title, body FROM article WHERE id = ?', (req.int('id'),)).fetchone()
    if r is None:
        res = page('文章不存在', '<p>文章不存在</p>')
        return Response(res.body, res.content_type, 404)
    return page(r['title'], '<h3>%s</h3>%s' % (r['title'], r['body']))
