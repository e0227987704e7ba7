"""Stand-in for the app's backend (the real one cannot be had): the shared core.

Contract: /work/shared/gaps/api.md (section 0 = transport rules this file implements).

Guide for area modules
----------------------
Put each area in its own file stubs/backend/api_<area>.py; server.py imports them all
(sorted by name) and never needs editing.  A module may define:

    SCHEMA = '''CREATE TABLE ...;'''   # run at start; all modules' SCHEMAs run before any seed
    ORDER = 50                         # optional: schema/seed order (api_user uses 10)
    def seed(db): ...                  # optional: insert fixed demo rows (db = sqlite3 conn)

Helpers of another area are imported by module name, e.g. `from api_user import add_points`
(users, units, points, the login/get_user reply hook: see the top of api_user.py).

Routes:

    from core import route, ok, fail, page, save_upload, url

    @route('/api/moudle/work/policy/get_policy_type_s.php', 'search')  # action=None: any
    def policy_types(req):
        rows = req.db.execute('SELECT id, name FROM policy_type LIMIT ? OFFSET ?',
                              (req.int('end', -1), req.int('start'))).fetchall()
        return ok(rows) if rows else fail('没有数据')     # empty page = status 0

* req.p('name', default='')  -> str param ($_REQUEST: query + body, body wins, last repeat wins)
* req.int('name', default=0) -> int param (junk -> default)
* req.params (dict), req.method, req.path, req.action
* req.files('photo')         -> list of Upload(name, filename, content_type, data);
                                'photo[]' parts are filed under 'photo' too
* save_upload(upload)        -> absolute URL http://server.example/uploads/<name> (.jpg appended
                                when the name has no image extension)
* url('/api/...')            -> 'http://server.example/api/...'  (never an IP)
* req.db                     -> shared sqlite3 connection, rows are sqlite3.Row; a handler runs
                                under the global db lock and is committed when it returns
                                (rolled back on an exception)
* return ok(data, info, **top_level_fields) / fail(info, **extra) / any dict  -> JSON 200
  (sqlite3.Row values are turned into objects automatically)
* return page(title, body_html)  -> text/html; charset=utf-8 page
* return Response(body, content_type, code)  for anything else (e.g. another charset label)
"""
import json
import os
import re
import sqlite3
import threading
import traceback
import uuid
from urllib.parse import parse_qsl, urlsplit

HOST = 'server.example'
BASE = 'http://' + HOST
IMAGE_EXT = ('.bmp', '.jpg', '.jpeg', '.png', '.gif')

ROUTES = {}            # (normalized path, action or None) -> handler
DB = None              # sqlite3 connection, set by open_db()
DB_LOCK = threading.RLock()
UPLOAD_DIR = None      # set by server.py


def norm_path(path):
    return re.sub('/+', '/', path)


def route(path, action=None):
    key = (norm_path(path), action)

    def deco(fn):
        if key in ROUTES:
            raise RuntimeError('route defined twice: %s action=%s' % key)
        ROUTES[key] = fn
        return fn
    return deco


def find_route(path, action):
    path = norm_path(path)
    return ROUTES.get((path, action)) or ROUTES.get((path, None))


def url(path):
    return BASE + norm_path('/' + path)


# ---------------------------------------------------------------- replies

class Response:
    def __init__(self, body, content_type='application/json; charset=utf-8', code=200):
        self.body = body.encode('utf-8') if isinstance(body, str) else body
        self.content_type = content_type
        self.code = code


def _json_default(o):
    if isinstance(o, sqlite3.Row):
        return dict(o)
    raise TypeError('not JSON serializable: %r' % type(o))


def to_json(obj):
    return json.dumps(obj, ensure_ascii=False, default=_json_default)


def ok(data=None, info='ok', **extra):
    """{"status":1,"info":..,"data":..} (data omitted when None) plus top-level extras."""
    d = {'status': 1, 'info': info}
    if data is not None:
        d['data'] = data
    d.update(extra)
    return d


def fail(info='失败', status=0, **extra):
    d = {'status': status, 'info': info}
    d.update(extra)
    return d


def page(title, body_html):
    from html import escape
    return Response(
        '<!DOCTYPE html><html><head><meta charset="utf-8">'
        '<meta name="viewport" content="width=device-width,initial-scale=1">'
        '<title>%s</title></head><body>%s</body></html>' % (escape(title), body_html),
        'text/html; charset=utf-8')


def dicts(rows):
    return [dict(r) for r in rows]


# ---------------------------------------------------------------- uploads

class Upload:
    def __init__(self, name, filename, content_type, data):
        self.name, self.filename, self.content_type, self.data = name, filename, content_type, data


def save_upload(up):
    """Store an uploaded file under DATA/uploads and return its absolute URL."""
    base = os.path.basename((up.filename or 'file').replace('\\', '/'))
    base = re.sub(r'[^A-Za-z0-9._-]', '_', base) or 'file'
    if not base.lower().endswith(IMAGE_EXT):
        base += '.jpg'
    name = uuid.uuid4().hex[:12] + '_' + base
    with open(os.path.join(UPLOAD_DIR, name), 'wb') as f:
        f.write(up.data)
    return url('/uploads/' + name)


# ---------------------------------------------------------------- requests

def _decode(b):
    return b.decode('utf-8', 'replace')


def parse_multipart(body, content_type):
    """-> (list of (name, value) text fields, list of Upload)."""
    m = re.search(r'boundary=(?:"([^"]+)"|([^;\s]+))', content_type, re.I)
    if not m:
        return [], []
    boundary = b'--' + (m.group(1) or m.group(2)).encode('latin-1')
    fields, files = [], []
    # a delimiter is CRLF + "--boundary"; the CRLF belongs to it, not to the part's data
    for part in (b'\r\n' + body).split(b'\r\n' + boundary)[1:]:
        if part.startswith(b'--'):
            break                                   # closing delimiter
        head, sep, data = part[2:].partition(b'\r\n\r\n')
        if not sep:
            continue
        headers = {}
        for line in _decode(head).splitlines():
            k, _, v = line.partition(':')
            headers[k.strip().lower()] = v.strip()
        disp = headers.get('content-disposition', '')
        attrs = dict((k.lower(), a or b.strip())
                     for k, a, b in re.findall(r';\s*([\w*]+)=(?:"([^"]*)"|([^;]*))', disp))
        name = attrs.get('name')
        if name is None:
            continue
        if 'filename' in attrs:
            if attrs['filename'] == '' and not data:
                continue                            # empty file input
            files.append(Upload(name, attrs['filename'], headers.get('content-type', ''), data))
        else:
            fields.append((name, _decode(data)))
    return fields, files


class Request:
    def __init__(self, method, raw_path, headers, body):
        self.method = method
        parts = urlsplit(raw_path)
        self.path = norm_path(parts.path)
        params = {}
        for k, v in parse_qsl(parts.query, keep_blank_values=True, errors='replace'):
            params[k] = v                           # last repeat wins
        self._files = {}
        ctype = headers.get('Content-Type', '') or ''
        if body:
            if ctype.lower().startswith('multipart/form-data'):
                fields, files = parse_multipart(body, ctype)
                for up in files:
                    key = up.name[:-2] if up.name.endswith('[]') else up.name
                    self._files.setdefault(key, []).append(up)
            else:
                fields = parse_qsl(_decode(body), keep_blank_values=True)
            for k, v in fields:
                params[k] = v                       # body wins over query
        self.params = params
        self.action = params.get('action')
        self.db = DB

    def p(self, name, default=''):
        v = self.params.get(name)
        return default if v is None else v

    def int(self, name, default=0):
        try:
            return int(float(self.params.get(name, '').strip()))
        except (ValueError, AttributeError):
            return default

    def files(self, name):
        return self._files.get(name, [])


def open_db(path):
    global DB
    DB = sqlite3.connect(path, check_same_thread=False)
    DB.row_factory = sqlite3.Row
    return DB


def dispatch(req):
    """Run the handler for req -> Response. Unknown route -> 404, exception -> 500."""
    fn = find_route(req.path, req.action)
    if fn is None:
        return Response(to_json(fail('unknown path/action')), code=404)
    with DB_LOCK:
        try:
            res = fn(req)
            DB.commit()
        except Exception:
            DB.rollback()
            traceback.print_exc()
            return Response(to_json(fail('server error')), code=500)
    if isinstance(res, Response):
        return res
    return Response(to_json(res))
