"""Stand-in for the app's backend (the real one cannot be had): EAP care, questionnaires, special
activities and the play page (api.md #30, #31, #91 and the pages of section 4).

* GET user/post_eap.php?action=add&eap=1..5&uid= -- today's mood, once a day (again -> status 0 with
  info), +5 points (point_log "EAP心情"); login/get_user is_eapin = 1 once recorded today.
* GET user/get_eap.php?action=search&uid= -- data.xinqing[]{eap, day}: the last 7 moods, newest first.
* pages: user/map/index.php?unit_id= (the unit's moods of the last 7 days), user/phone.php (help lines),
  work/paper/{index,xinli,information}.php?uid= (the user's open questionnaires of the kinds in PAGES;
  api_home's paper table, questions in paper_question), POST work/paper/answer.php (uid, paper_id,
  q<question id>=option: stores the answers and marks the paper done in paper_done, so HomeActivity.qb's
  count drops), work/game/game.php?uid= (the stored riddles; element "byt" closes the page in the app).
* GET work/active/get_actives.php?action=search&uid= -- data[]{name, pic, url}; UTF-8 bytes labelled
  ISO-8859-1, as SpecialAvtivity re-decodes the name. url = work/active/detail.php?id=N (the activity page).
"""
import datetime
import os
import shutil
from html import escape

import core
from core import route, ok, fail, page, url, to_json, Response
from api_user import extend_user, add_points, today

ORDER = 60                      # after api_home, whose paper table holds the questionnaires
EAP_POINTS = 5
MOODS = ['开心', '悲痛', '平静', '愤怒', '生病']
PAGES = {'index.php': ('问卷调查', ('wenjuan', 'paper_job', 'paper_information', 'paper_retire')),
         'xinli.php': ('心理测评', ('xinli',)), 'information.php': ('我的咨询', ('shujuxiang',))}

SCHEMA = '''
CREATE TABLE eap (uid INTEGER NOT NULL, day TEXT NOT NULL, eap INTEGER NOT NULL, PRIMARY KEY (uid, day));
CREATE TABLE eap_phone (id INTEGER PRIMARY KEY, name TEXT NOT NULL, tel TEXT NOT NULL);
CREATE TABLE paper_question (id INTEGER PRIMARY KEY AUTOINCREMENT, paper_id INTEGER NOT NULL,
    title TEXT NOT NULL, options TEXT NOT NULL);
CREATE TABLE paper_answer (uid INTEGER NOT NULL, question_id INTEGER NOT NULL, answer TEXT NOT NULL,
    PRIMARY KEY (uid, question_id));
CREATE TABLE active (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, pic TEXT NOT NULL,
    content TEXT NOT NULL, builttime TEXT NOT NULL);
CREATE TABLE game (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, answer TEXT NOT NULL);
'''

QUESTIONS = {
    '职工满意度问卷': [('您对工作环境满意吗？', '满意|一般|不满意'), ('您对工会活动满意吗？', '满意|一般|不满意')],
    '职业测评': [('您更喜欢哪类工作？', '研发|管理|生产'), ('您希望参加哪类培训？', '技术|管理|安全')],
    '心理健康自测': [('最近一周睡眠如何？', '很好|一般|较差'), ('最近常感到压力吗？', '很少|有时|经常')],
    '数据箱咨询': [('您最关心哪类数据？', '薪酬|福利|考勤')],
}
ACTIVES = [('职工健步走活动', 'team_1.png', '全体职工参加，每日步数计入排行榜。'),
           ('读书月活动', 'team_2.png', '推荐好书，分享读书心得。'),
           ('文艺汇演', 'team_3.png', '各单位选送节目，年底汇演。')]


def seed(db):
    db.executemany('INSERT INTO paper (kind, title) VALUES (?, ?)',
                   [('xinli', '心理健康自测'), ('shujuxiang', '数据箱咨询')])
    for pid, title in db.execute('SELECT id, title FROM paper').fetchall():
        db.executemany('INSERT INTO paper_question (paper_id, title, options) VALUES (?, ?, ?)',
                       [(pid, q, o) for q, o in QUESTIONS.get(title, [])])
    db.executemany('INSERT INTO eap_phone (name, tel) VALUES (?, ?)',
                   [('职工心理咨询热线', '010-68000001'), ('工会法律援助', '010-68000002'),
                    ('困难职工帮扶中心', '010-68000003')])
    res = os.path.join(os.path.dirname(os.path.abspath(__file__)), '../../src/main/res/drawable')
    for name, pic, content in ACTIVES:
        shutil.copy(os.path.join(res, pic), os.path.join(core.UPLOAD_DIR, 'active_' + pic))
        db.execute('INSERT INTO active (name, pic, content, builttime) VALUES (?, ?, ?, ?)',
                   (name, url('/uploads/active_' + pic), content, today()))
    db.executemany('INSERT INTO game (title, answer) VALUES (?, ?)',
                   [('什么东西越洗越脏？', '水'), ('什么路最窄？', '冤家路窄'), ('什么书在书店买不到？', '秘书')])


@extend_user
def eap_figures(db, row, d):
    d['is_eapin'] = 1 if db.execute('SELECT 1 FROM eap WHERE uid = ? AND day = ?',
                                    (row['id'], today())).fetchone() else 0


@route('/api/moudle/user/post_eap.php', 'add')
def post_eap(req):
    uid, mood = req.int('uid'), req.int('eap')
    if not req.db.execute('SELECT 1 FROM users WHERE id = ?', (uid,)).fetchone():
        return fail('用户不存在')
    if not 1 <= mood <= len(MOODS):
        return fail('心情错误')
    if req.db.execute('SELECT 1 FROM eap WHERE uid = ? AND day = ?', (uid, today())).fetchone():
        return fail('今天已经记录过心情了')
    req.db.execute('INSERT INTO eap (uid, day, eap) VALUES (?, ?, ?)', (uid, today(), mood))
    add_points(req.db, uid, EAP_POINTS, 'EAP心情')
    return ok(None, '心情记录成功')


@route('/api/moudle/user/get_eap.php', 'search')
def get_eap(req):
    return ok({'xinqing': req.db.execute('SELECT eap, day FROM eap WHERE uid = ? ORDER BY day DESC LIMIT 7',
                                         (req.int('uid'),)).fetchall()})


def table(head, rows):
    cell = lambda tag, v: '<%s>%s</%s>' % (tag, escape(str(v)), tag)
    return '<table border="1">%s%s</table>' % (
        '<tr>%s</tr>' % ''.join(cell('th', h) for h in head),
        ''.join('<tr>%s</tr>' % ''.join(cell('td', v) for v in r) for r in rows))


@route('/api/moudle/user/map/index.php')
def mood_map(req):
    unit = req.db.execute('SELECT name FROM unit WHERE id = ?', (req.int('unit_id'),)).fetchone()
    first = (datetime.date.today() - datetime.timedelta(days=6)).isoformat()
    counts = {}
    for r in req.db.execute('SELECT e.day, e.eap, COUNT(*) n FROM eap e JOIN users u ON u.id = e.uid '
                            'WHERE u.unit_id = ? AND e.day >= ? GROUP BY e.day, e.eap',
                            (req.int('unit_id'), first)):
        counts.setdefault(r['day'], [0] * len(MOODS))[r['eap'] - 1] = r['n']
    rows = [[d] + c for d, c in sorted(counts.items(), reverse=True)]
    return page('心情地图', '<h3>%s 近七天心情</h3>%s' % (
        escape(unit['name'] if unit else '其他'), table(['日期'] + MOODS, rows) if rows else '<p>暂无心情记录</p>'))


@route('/api/moudle/user/phone.php')
def phone(req):
    return page('生活救助', '<h3>生活救助</h3><ul>%s</ul>' % ''.join(
        '<li>%s：<a href="tel:%s">%s</a></li>' % (escape(r['name']), escape(r['tel']), escape(r['tel']))
        for r in req.db.execute('SELECT name, tel FROM eap_phone ORDER BY id')))


def paper_page(name):
    title, kinds = PAGES[name]

    def show(req):
        uid = req.int('uid')
        papers = req.db.execute(
            'SELECT id, title FROM paper WHERE kind IN (%s) AND id NOT IN (SELECT paper_id FROM paper_done '
            'WHERE uid = ?) ORDER BY id' % ','.join('?' * len(kinds)), kinds + (uid,)).fetchall()
        forms = []
        for p in papers:
            qs = ''.join('<p>%s</p>%s' % (escape(q['title']), ' '.join(
                '<label><input type="radio" name="q%d" value="%s">%s</label>' % (q['id'], escape(o), escape(o))
                for o in q['options'].split('|')))
                for q in req.db.execute('SELECT * FROM paper_question WHERE paper_id = ?', (p['id'],)))
            forms.append('<form method="post" action="%s"><h3>%s</h3>%s<input type="hidden" name="uid" value="%d">'
                         '<input type="hidden" name="paper_id" value="%d"><button>提交</button></form>'
                         % (url('/api/moudle/work/paper/answer.php'), escape(p['title']), qs, uid, p['id']))
        return page(title, ''.join(forms) or '<p>暂无问卷</p>')
    route('/api/moudle/work/paper/' + name)(show)


for _name in PAGES:
    paper_page(_name)


@route('/api/moudle/work/paper/answer.php')
def answer(req):
    uid, pid = req.int('uid'), req.int('paper_id')
    qs = req.db.execute('SELECT id FROM paper_question WHERE paper_id = ?', (pid,)).fetchall()
    if not qs or any(not req.p('q%d' % q['id']) for q in qs):
        return page('问卷调查', '<p>请回答全部问题</p>')
    req.db.executemany('INSERT OR REPLACE INTO paper_answer (uid, question_id, answer) VALUES (?, ?, ?)',
                       [(uid, q['id'], req.p('q%d' % q['id'])) for q in qs])
    req.db.execute('INSERT OR IGNORE INTO paper_done (uid, paper_id) VALUES (?, ?)', (uid, pid))
    return page('问卷调查', '<p>提交成功，感谢参与</p>')


@route('/api/moudle/work/active/get_actives.php', 'search')
def actives(req):
    rows = [{'name': r['name'], 'pic': r['pic'], 'url': url('/api/moudle/work/active/detail.php?id=%d' % r['id'])}
            for r in req.db.execute('SELECT * FROM active ORDER BY id DESC')]
    return Response(to_json(ok(rows) if rows else fail('没有数据')), 'application/json; charset=ISO-8859-1')


@route('/api/moudle/work/active/detail.php')
def active_page(req):
    r = req.db.execute('SELECT * FROM active WHERE id = ?', (req.int('id'),)).fetchone()
    if r is None:
        return page('专项活动', '<p>活动不存在</p>')
    return page(r['name'], '<h3>%s</h3><p>%s</p><img src="%s" width="100%%"><p>%s</p>' % (
        escape(r['name']), escape(r['builttime']), escape(r['pic']), escape(r['content'])))


@route('/api/moudle/work/game/game.php')
def game(req):
    return page('轻松一刻', '<h3>轻松一刻</h3>%s<button id="byt">不玩了</button>' % ''.join(
        '<details><summary>%s</summary>%s</details>' % (escape(r['title']), escape(r['answer']))
        for r in req.db.execute('SELECT * FROM game ORDER BY id')))
