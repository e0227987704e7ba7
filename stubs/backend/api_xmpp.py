"""Stand-in for the app's backend (the real one cannot be had): XMPP accounts and chat rooms.

api.md section 1.12 rows #92 (openfire/group.php?action=add) and #93 (openfire/get_user_groups.php).

The XMPP server is prosody (stubs/prosody/prosody.cfg.lua, started by stubs/start) with its data
in target/prosody, which it reads from its files whenever they are used:
* accounts: every user of the users table has one under the same (plain) password; seed() writes
  them after all seeds, api_user calls xmpp_account() on register and on a password change.
* rooms: group.php?action=add stores the room (chat_room) and writes prosody's room file: the room
  is made persistent, configured and unlocked, with the creator as owner and the listed users as
  members.  Users the owner later invites (ChoseActivity sends XMPP invitations) become members
  in prosody's file; get_user_groups reads them back into chat_member before answering.
Reply of get_user_groups (no caller reads more): {"status":1,"data":[{"roomid","name",
"description","owner","members":[username...]}]}, newest first, paged by start/end.
"""
import os
import re

from core import route, ok, fail

ORDER = 90                      # after every seed that adds users
HOST = 'server.example'
MUC = 'conference.' + HOST
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'target', 'prosody')

SCHEMA = '''
CREATE TABLE chat_room (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE COLLATE NOCASE,
    description TEXT NOT NULL DEFAULT '', owner TEXT NOT NULL,
    createtime TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
CREATE TABLE chat_member (room_id INTEGER NOT NULL, username TEXT NOT NULL COLLATE NOCASE,
    PRIMARY KEY (room_id, username));
'''


def _enc(s):                    # prosody's file names: every byte but [A-Za-z0-9] as %xx
    return ''.join(chr(b) if chr(b).isalnum() and b < 128 else '%%%02x' % b
                   for b in s.lower().encode('utf-8'))


def _path(host, store, node):
    return os.path.join(DATA, _enc(host), store, _enc(node) + '.dat')


def _lua(v):
    if isinstance(v, bool):
        return 'true' if v else 'false'
    if isinstance(v, int):
        return str(v)
    if isinstance(v, str):
        return '"%s"' % v.replace('\\', '\\\\').replace('"', '\\"').replace('\n', '\\n')
    return '{%s}' % ''.join('[%s] = %s;' % (_lua(k), _lua(x)) for k, x in v.items())


def _write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path + '.tmp', 'w', encoding='utf-8') as f:
        f.write('return %s;\n' % _lua(data))
    os.replace(path + '.tmp', path)


def xmpp_account(username, password):
    _write(_path(HOST, 'accounts', username), {'password': password})


def seed(db):
    for r in db.execute('SELECT username, password FROM users'):
        xmpp_account(r['username'], r['password'])


def _user(db, name):
    return db.execute('SELECT username, password FROM users WHERE username = ?', (name,)).fetchone()


@route('/api/openfire/group.php', 'add')
def add_group(req):
    u, name = _user(req.db, req.p('user')), req.p('roomName').strip()
    if u is None or u['password'] != req.p('pass'):
        return fail('用户名或密码错误')
    if not re.match(r'^[A-Za-z0-9\u4e00-\u9fa5]+$', name):
        return fail('房间名只能使用中文,英文或者数字')
    if req.db.execute('SELECT 1 FROM chat_room WHERE name = ?', (name,)).fetchone():
        return fail('房间已存在')
    members = [m['username'] for m in map(lambda n: _user(req.db, n),
                                          re.findall(r'[^\[\],\s]+', req.p('member'))) if m]
    rid = req.db.execute('INSERT INTO chat_room (name, description, owner) VALUES (?, ?, ?)',
                         (name, req.p('description'), u['username'])).lastrowid
    req.db.executemany('INSERT OR IGNORE INTO chat_member VALUES (?, ?)',
                       [(rid, m) for m in [u['username']] + members])
    yes = lambda k: req.p(k) == 'true'
    room = {'_jid': '%s@%s' % (name.lower(), MUC), '_affiliation_data': {}, '_data': {
        'persistent': yes('persistent'), 'members_only': yes('membersOnly'),
        'moderated': yes('moderated'), 'hidden': not yes('publicRoom'),
        'changesubject': yes('canOccupantsChangeSubject'),
        'allow_member_invites': yes('canOccupantsInvite'),
        'whois': 'anyone' if yes('canAnyoneDiscoverJID') else 'moderators',
        'name': req.p('naturalName') or name, 'description': req.p('description')}}
    for m in members:
        room['%s@%s' % (m.lower(), HOST)] = 'member'
    room['%s@%s' % (u['username'].lower(), HOST)] = 'owner'
    _write(_path(MUC, 'config', name), room)
    return ok({'roomid': rid, 'name': name}, '创建成功')


@route('/api/openfire/get_user_groups.php', 'search')
def user_groups(req):
    for r in req.db.execute('SELECT id, name FROM chat_room').fetchall():
        try:
            with open(_path(MUC, 'config', r['name']), encoding='utf-8') as f:
                text = f.read()
        except OSError:
            continue
        req.db.executemany('INSERT OR IGNORE INTO chat_member VALUES (?, ?)', [
            (r['id'], n) for n in re.findall(
                r'\["([^"@]+)@%s"\]\s*=\s*"(?:owner|admin|member)"' % re.escape(HOST), text)])
    rows = req.db.execute(
        'SELECT r.* FROM chat_room r JOIN chat_member m ON m.room_id = r.id WHERE m.username = ? '
        'ORDER BY r.id DESC LIMIT ? OFFSET ?',
        (req.p('user'), req.int('end', -1), req.int('start'))).fetchall()
    if not rows:
        return fail('没有数据')
    return ok([dict(roomid=r['id'], name=r['name'], description=r['description'], owner=r['owner'],
                    members=[m[0] for m in req.db.execute(
                        'SELECT username FROM chat_member WHERE room_id = ? ORDER BY rowid',
                        (r['id'],))]) for r in rows])
