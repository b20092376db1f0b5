package onyx.repository;

import onyx.framework.repository.Repository;

/**
 * Told by the SystemRepository when a repository of the tree was created, changed or removed on
 * disk.
 */
public interface RepositoryChangeListener
{
	public void repositoryCreated(Repository repository);

	public void repositoryChanged(Repository repository);

	public void repositoryRemoved(Repository repository);
}
