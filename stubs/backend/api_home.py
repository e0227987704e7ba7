"""Stand-in for the app's backend (the real one cannot be had): the home screen's questionnaire counts.

GET /api/moudle/work/open/open.php?action=search&uid=N (Constants.Home_get_ask, read by HomeActivity into
QuestionnaireBean): the number of questionnaires of each kind that the user has not answered yet.
"""
from core import route, ok

SCHEMA = '''
CREATE TABLE paper (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, title TEXT NOT NULL);
CREATE TABLE paper_done (uid INTEGER NOT NULL, paper_id INTEGER NOT NULL, PRIMARY KEY (uid, paper_id));
'''
KINDS = ('paper_job', 'paper_information', 'paper_retire', 'wenjuan', 'shujuxiang')


def seed(db):
    db.executemany('INSERT INTO paper (kind, title) VALUES (?, ?)',
                   [('wenjuan', '职工满意度问卷'), ('paper_job', '职业测评')])


@route('/api/moudle/work/open/open.php', 'search')
def open_counts(req):
    counts = {k: 0 for k in KINDS}
    for row in req.db.execute('SELECT kind, COUNT(*) n FROM paper WHERE id NOT IN '
                              '(SELECT paper_id FROM paper_done WHERE uid = ?) GROUP BY kind', (req.int('uid'),)):
        counts[row['kind']] = row['n']
    return ok(None, '', **counts)
